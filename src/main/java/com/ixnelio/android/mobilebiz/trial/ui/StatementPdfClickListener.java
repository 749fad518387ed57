/*
 * Dialog button handler that sends the statement e-mail through the activity; which is ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class StatementPdfClickListener implements DialogInterface.OnClickListener {
    final CustomerStatementActivity activity;

    StatementPdfClickListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.sendStatementEmail();
    }
}
