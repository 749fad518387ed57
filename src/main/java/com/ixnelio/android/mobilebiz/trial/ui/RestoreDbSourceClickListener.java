package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Routes the chosen restore source to Dropbox or to local storage.
 */
final class RestoreDbSourceClickListener implements DialogInterface.OnClickListener {
    final RestoreDbActivity activity;
    RestoreDbSourceClickListener(RestoreDbActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean DropboxConnected = true;
        dialog.dismiss();
        this.activity.selectedSource = which;
        // source 1 restores from Dropbox, any other from local storage
        if (this.activity.selectedSource == 1) {
            // With no stored token, dialog 4 asks to connect; otherwise a network check runs
            // first.
            if (DropboxSettings.getAccessToken(this.activity.preferences) == null) {
                DropboxConnected = false;
            }
            if (!DropboxConnected) {
                this.activity.showDialog(4);
            } else if (AppUtils.isNetworkAvailable(this.activity)) {
                new DropboxConnectTask(this.activity).execute(new Void[0]);
            } else {
                AppUtils.showToast(this.activity, "Internet connection is required.");
            }
        } else {
            // Local restore clears the previous pick and proposes a backup name before dialog 3
            // opens.
            this.activity.resetSelection();
            this.activity.backupName = this.activity.buildBackupName();
            this.activity.showDialog(3);
        }
    }
}
