/*
 * Empty click handler for a report grid dialog button. The activity it keeps is not used here, so
 * pressing the button runs no code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReportBaseGridCancelClickListener implements DialogInterface.OnClickListener {
    final ReportBaseGridActivity activity;
    ReportBaseGridCancelClickListener(ReportBaseGridActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
