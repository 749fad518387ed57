/*
 * Save button handler that starts the activity's migrate task. PrintSetupAccessRunnable makes the
 * same call.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * <b>Save</b>
 * 
 * 
 */
final class PrintSetupSaveListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;

	PrintSetupSaveListener(PrintSetupTemplatesActivity printSetupTemplatesActivity) {
		super();
		this.activity = printSetupTemplatesActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which index is not read.
		activity.startMigrateTask();
	}
}
