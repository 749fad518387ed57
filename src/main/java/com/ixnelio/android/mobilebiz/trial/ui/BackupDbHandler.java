/*
 * Handles the message posted when a database backup finishes. It removes dialog 1 and reads the
 * bundle: "backupfile" holds the local zip path and the optional "dropbox" flag marks a Dropbox
 * copy. It builds the result text in the activity's resultMessage field, emails the zip when
 * asked, then shows dialog 3.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

final class BackupDbHandler extends Handler {
	
	final BackupDbActivity activity;
	
	BackupDbHandler(final BackupDbActivity activityRef) {
		activity = activityRef;
	}
	
	@Override
	public final void handleMessage(Message msg) { 
		activity.removeDialog(1);
		Bundle data = msg.getData();
		String zippedFilename = data.getString("backupfile");
		boolean folderExists = false;
		if (data.containsKey("dropbox")) {
			folderExists = data.getBoolean("dropbox");
		}
		activity.resultMessage = AppUtils.isNotEmpty(zippedFilename) 
				? activity.getString(R.string.msg_backup_saved_to_sdcard) 
						: "";
		// This is appended even when the local-save text is empty, so a Dropbox-only result starts
		// with a line break.
		activity.resultMessage += (folderExists) 
				? "\n" + activity.getString(R.string.msg_backup_saved_to_dropbox)
						: "";
		// The email is sent only when a local file exists and the activity's sendByEmail flag is
		// set; the recipient is the account email taken from the session state.
		if (AppUtils.isNotEmpty(zippedFilename) && activity.sendByEmail) {
			String recipient = AppUtils.getAccountEmail(activity.sessionState); 
			String[] emails = { recipient };
			File attachedFile = new File(zippedFilename);
			AppUtils.sendEmail(activity, emails, null, null, 
					"MobileBiz database (" + attachedFile.getName() + ")", 
					"You made this backup from your Android phone.", 
					attachedFile, false, "", Integer.valueOf(0));
		}
		// If neither save produced any text, for example an empty filename and no "dropbox" key,
		// the message becomes "Failed to save backup".
		activity.resultMessage = (AppUtils.isNotEmpty(activity.resultMessage)) 
				? activity.resultMessage : "Failed to save backup";
		activity.showDialog(3);
	}
}
