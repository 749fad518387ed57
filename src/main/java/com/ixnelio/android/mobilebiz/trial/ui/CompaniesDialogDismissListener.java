/*
 * Dialog button handler for the companies screen whose click does nothing, so pressing it takes no
 * action on any company.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CompaniesDialogDismissListener implements
        DialogInterface.OnClickListener {
    final CompaniesActivity activity;

    CompaniesDialogDismissListener(CompaniesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing!
    }
}
