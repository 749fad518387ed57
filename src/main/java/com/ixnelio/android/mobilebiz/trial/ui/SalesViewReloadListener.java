package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Dialog button that runs the activity's reload step.
 */
final class SalesViewReloadListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewReloadListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.handleMenuAction(33);
    }
}
