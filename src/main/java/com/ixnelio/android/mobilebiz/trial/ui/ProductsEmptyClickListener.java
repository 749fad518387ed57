/*
 * Dialog click handler with an empty body, so a click runs no code of its own. It only holds a
 * reference to the products activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductsEmptyClickListener implements DialogInterface.OnClickListener {

    final ProductsActivity activity;

    ProductsEmptyClickListener(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
