/*
 * Click handler that holds its BackupDbActivity. onClick does nothing, so a click only closes the
 * dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BackupDbCancelListener implements DialogInterface.OnClickListener {
    final BackupDbActivity activity;

    BackupDbCancelListener(BackupDbActivity a) {
        activity = a;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
