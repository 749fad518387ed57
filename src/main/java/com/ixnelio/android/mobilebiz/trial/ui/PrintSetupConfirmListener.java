/*
 * Dialog button handler for the print-setup templates screen. A click deletes whichever template
 * the activity currently has selected, so that selection must be set before the dialog is shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PrintSetupConfirmListener implements DialogInterface.OnClickListener {
	PrintSetupConfirmListener(PrintSetupTemplatesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.deleteSelectedTemplate();
	}

	final PrintSetupTemplatesActivity activity;
}
