/*
 * Dialog button handler for the print-setup templates screen; its click does nothing beyond what
 * the dialog does on its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PrintSetupCancelListener2 implements DialogInterface.OnClickListener {
	PrintSetupCancelListener2(PrintSetupTemplatesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	final PrintSetupTemplatesActivity activity;
}
