/*
 * Click handler with an empty onClick, so a click has no effect beyond what the dialog itself
 * does.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class StatementDismissListener implements DialogInterface.OnClickListener {
    final CustomerStatementActivity activity;

    StatementDismissListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
