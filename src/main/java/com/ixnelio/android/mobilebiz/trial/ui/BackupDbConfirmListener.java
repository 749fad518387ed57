/*
 * Dialog button listener for the backup screen: pressing the confirm button starts a database
 * backup through AppUtils.startBackup.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class BackupDbConfirmListener implements DialogInterface.OnClickListener
{

    BackupDbConfirmListener(BackupDbActivity backupDbActivity)
    {
        super();
        activity = backupDbActivity;
    }

    final BackupDbActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // The clicked button index is ignored, so any button wired to this listener starts the
        // same backup.
        AppUtils.startBackup(activity, Integer.valueOf(1));
    }
}
