/*
 * Cancel handler for the print setup dialogs. It holds the activity, and its onClick body is only
 * an empty statement.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Cancel
 * 
 * 
 */
final class PrintSetupCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;

	PrintSetupCancelListener(PrintSetupTemplatesActivity printSetupTemplatesActivity) {
		super();
		this.activity = printSetupTemplatesActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Neither the dialog nor the which index is read.
		;
	}
}
