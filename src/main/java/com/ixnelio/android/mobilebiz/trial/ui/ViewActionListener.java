/*
 * Keeps a view and, on a dialog click, passes it to the products activity's applyStockAdjustment.
 * Which button was pressed is not checked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.view.View;

final class ViewActionListener implements DialogInterface.OnClickListener {

    final ProductsActivity activity;
    private final View view;

    ViewActionListener(ProductsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.applyStockAdjustment(view);
    }
}
