/*
 * Dialog button handler that starts a BackupTask for the main activity with the flags false, true
 * and true; the click only launches the task and returns.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.services.BackupTask;

final class MainSyncClickListener implements DialogInterface.OnClickListener 
{
	final MainActivity activity;

	MainSyncClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) 
	{
		new BackupTask(activity, false, true, true).execute();
	}
}
