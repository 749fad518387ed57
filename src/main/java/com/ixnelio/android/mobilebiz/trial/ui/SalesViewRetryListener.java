/*
 * Dialog button listener that calls activity.closeTransaction when clicked, with no checks of its
 * own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewRetryListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewRetryListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.closeTransaction();
    }
}
