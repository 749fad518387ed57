/*
 * Close handler for the print setup dialogs. A click runs no code in onClick.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * <b>Close</b>
 * 
 * 
 */
final class PrintSetupCloseListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;

	PrintSetupCloseListener(PrintSetupTemplatesActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Empty statement: the click changes nothing here.
		;
	}
}
