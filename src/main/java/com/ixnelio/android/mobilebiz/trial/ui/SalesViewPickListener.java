/*
 * Dialog list listener that dismisses the dialog first and then runs the activity action for the
 * clicked position through runActionForIndex.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewPickListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewPickListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        activity.runActionForIndex(i);
    }
}
