/*
 * List-dialog handler that passes the tapped row's index straight to selectTemplate, so the items
 * must be listed in the order that method indexes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class StatementOptionClickListener implements DialogInterface.OnClickListener {
    final CustomerStatementActivity activity;

    StatementOptionClickListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.selectTemplate(which);
    }
}
