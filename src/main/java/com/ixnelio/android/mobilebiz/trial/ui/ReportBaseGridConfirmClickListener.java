package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Yes button of the delete confirmation: deletes the report; the context passed in is kept but not read.
 */
final class ReportBaseGridConfirmClickListener implements DialogInterface.OnClickListener {
    final ReportBaseGridActivity activity;
    private final Context context;
    ReportBaseGridConfirmClickListener(ReportBaseGridActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.deleteReport();
    }
}
