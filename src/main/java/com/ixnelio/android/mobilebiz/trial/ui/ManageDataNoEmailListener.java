/*
 * Starts a backup with emailBackup set false before startBackup, so BackupResultHandler only shows
 * a toast and composes no email.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ManageDataNoEmailListener implements DialogInterface.OnClickListener 
{
	final ManageDataActivity activity;
	
	ManageDataNoEmailListener(ManageDataActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
		activity.prepareBackup();
		activity.emailBackup = false;
		activity.startBackup();
	}
}
