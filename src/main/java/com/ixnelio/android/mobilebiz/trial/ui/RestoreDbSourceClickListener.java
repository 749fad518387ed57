/*
 * Handles the choice of restore source. It closes the dialog, records the picked index as the
 * activity's mode, then either starts a Dropbox connection or lists local backups.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class RestoreDbSourceClickListener implements DialogInterface.OnClickListener {
    final RestoreDbActivity activity;
    RestoreDbSourceClickListener(RestoreDbActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag starts true and becomes false only when no Dropbox access token is stored.
        boolean DropboxConnected = true;
        dialog.dismiss();
        this.activity.mode = which;
        // source 1 restores from Dropbox, any other from local storage
        if (this.activity.mode == 1) {
            if (DropboxSettings.getAccessToken(this.activity.preferences) == null) {
                DropboxConnected = false;
            }
            if (!DropboxConnected) {
                // With no token, dialog 4 is shown instead of connecting.
                this.activity.showDialog(4);
            } else if (AppUtils.isNetworkAvailable(this.activity)) {
                new DropboxConnectTask(this.activity, (byte) 0).execute(new Void[0]);
            } else {
                AppUtils.showToast(this.activity, "Internet connection is required.");
            }
        } else {
            // Local restore clears the previous pick and lists the backups again before dialog 3
            // opens.
            this.activity.selectedIndex = -1;
            this.activity.loadFileList();
            this.activity.showDialog(3);
        }
    }
}
