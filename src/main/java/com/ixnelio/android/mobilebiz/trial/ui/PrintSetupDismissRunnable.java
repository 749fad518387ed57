/*
 * Closes the activity's managed dialog with id 4. PrintSetupShowDialogRunnable opens that same id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Dismisses dialog 4
 * 
 * 
 */
final class PrintSetupDismissRunnable implements Runnable {
	final PrintSetupTemplatesActivity activity;

	PrintSetupDismissRunnable(PrintSetupTemplatesActivity printSetupTemplatesActivity) {
		super();
		this.activity = printSetupTemplatesActivity;
	}

	@Override
	public final void run() {
		activity.dismissDialog(4);
	}
}
