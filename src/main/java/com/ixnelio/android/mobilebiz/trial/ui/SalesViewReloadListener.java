package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * OK of the e-mail template picker: sends the PDF with the picked template.
 */
final class SalesViewReloadListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewReloadListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        SalesViewActivity.emailTransaction(activity);
    }
}
