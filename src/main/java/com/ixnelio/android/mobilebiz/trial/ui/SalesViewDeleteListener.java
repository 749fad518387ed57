/*
 * Dialog button listener that voids the activity's transaction through voidTransaction when
 * clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewDeleteListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewDeleteListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.voidTransaction();
    }
}
