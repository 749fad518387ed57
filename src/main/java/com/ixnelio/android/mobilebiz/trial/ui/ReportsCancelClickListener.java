/*
 * Click handler for a reports dialog button that runs no code. Its activity reference is not read
 * here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReportsCancelClickListener implements DialogInterface.OnClickListener {
    final ReportsActivity activity;
    ReportsCancelClickListener(ReportsActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
