/*
 * Dialog button listener that calls activity.deleteTransaction when clicked. The button index is
 * not consulted.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewSaveListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewSaveListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.deleteTransaction();
    }
}
