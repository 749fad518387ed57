/*
 * Click handler that runs no code when its button is pressed. The report grid activity reference
 * it keeps is not read here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReportBaseGridNoOpClickListener implements DialogInterface.OnClickListener {
    final ReportBaseGridActivity activity;
    ReportBaseGridNoOpClickListener(ReportBaseGridActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
