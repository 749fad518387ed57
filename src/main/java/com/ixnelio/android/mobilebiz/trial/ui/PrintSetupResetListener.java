/*
 * Button handler that asks the print setup activity to start its reload task.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Reset
 * 
 * 
 */
final class PrintSetupResetListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;

	PrintSetupResetListener(PrintSetupTemplatesActivity printSetupTemplatesActivity) {
		super();
		this.activity = printSetupTemplatesActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which index is ignored, so every button using this listener starts the same reload.
		activity.startReloadTask();
	}
}
