/*
 * A dialog handler whose onClick body is a single empty statement.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * <b>No-op</b>
 * 
 * 
 */
final class PrintSetupNoopListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;

	PrintSetupNoopListener(PrintSetupTemplatesActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which index and the dialog are both ignored.
		;
	}
}
