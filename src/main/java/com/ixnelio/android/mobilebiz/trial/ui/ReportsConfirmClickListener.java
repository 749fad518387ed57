/*
 * Confirm button of the reports dialog. It deletes the report whose id the activity holds as
 * selectedId at the moment of the click, through the static helper.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReportsConfirmClickListener implements DialogInterface.OnClickListener {
    final ReportsActivity activity;
    ReportsConfirmClickListener(ReportsActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReportsActivity.deleteReport(this.activity, this.activity.selectedId);
    }
}
