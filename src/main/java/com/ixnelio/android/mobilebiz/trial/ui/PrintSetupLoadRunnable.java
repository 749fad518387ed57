/*
 * Wraps loadTemplates in a Runnable so that the template reload can be posted or run later.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Load runnable
 * 
 * 
 */
final class PrintSetupLoadRunnable implements Runnable {
	final PrintSetupTemplatesActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PrintSetupLoadRunnable(PrintSetupTemplatesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadTemplates();
	}
}
