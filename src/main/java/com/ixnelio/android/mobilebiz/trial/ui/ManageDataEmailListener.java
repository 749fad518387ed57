/*
 * Starts a backup that is to be emailed. emailBackup is set true before startBackup, so
 * BackupResultHandler sees the flag when the result arrives.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ManageDataEmailListener implements DialogInterface.OnClickListener 
{
	final ManageDataActivity activity;
	
	ManageDataEmailListener(ManageDataActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
		activity.prepareBackup();
		activity.emailBackup = true;
		activity.startBackup();
	}
}
