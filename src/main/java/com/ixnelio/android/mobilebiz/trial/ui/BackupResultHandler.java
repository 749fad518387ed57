/*
 * Receives the result of a backup run, closes the progress dialog and tells the user whether it
 * worked. When the activity's emailBackup flag is set, it also opens an email with the saved file
 * attached, addressed to the address in the activity's settings.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Handler;
import android.os.Message;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

final class BackupResultHandler extends Handler
{
	final ManageDataActivity activity;
	
	BackupResultHandler(ManageDataActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public final void handleMessage(Message message) 
    {
    	// Dialog id 3 is removed first, so it closes on success and on failure.
    	activity.removeDialog(3);
    	String filePath = message.getData().getString("backupfile");
        // Only a path that AppUtils.isNotEmpty accepts counts as success; any other "backupfile"
        // value shows the failure toast.
        if(AppUtils.isNotEmpty(filePath))
        {
        	AppUtils.showToast(activity, "Backup saved to sdcard.");
        	
        	if (activity.emailBackup)
        	{
        		String[] sendTo = {AppUtils.getEmailAddress(activity.settings)};
        		
        		File attachment = new File(filePath);
        		
        		AppUtils.sendEmail(activity, sendTo, null, null, "MobileBiz database (" + attachment.getName() + ")", "You made this backup from your Android phone.", attachment, false, "", 0);
        	}
        }
        else
        {
        	AppUtils.showToast(activity, "Failed to save the backup file.");
        }
    }
}
