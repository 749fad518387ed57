/*
 * Opens the activity's managed dialog with id 4 when run. PrintSetupDismissRunnable closes that
 * same id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Shows dialog 4
 * 
 * 
 */
final class PrintSetupShowDialogRunnable implements Runnable {
	final PrintSetupTemplatesActivity activity;

	PrintSetupShowDialogRunnable(PrintSetupTemplatesActivity printSetupTemplatesActivity) {
		super();
		this.activity = printSetupTemplatesActivity;
	}

	@Override
	public final void run() {
		activity.showDialog(4);
	}
}
