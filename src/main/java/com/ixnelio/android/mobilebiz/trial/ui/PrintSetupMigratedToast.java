/*
 * PrintSetupMigrateRunnable posts this to the activity's handler. It shows the migration message
 * in that task's activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Displays the migration toast
 * 
 * 
 */
final class PrintSetupMigratedToast implements Runnable {
	final PrintSetupMigrateRunnable task;

	/**
	 * constructor
	 * 
	 * @param task
	 */
	PrintSetupMigratedToast(PrintSetupMigrateRunnable task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		// The message is reached through task.activity.
		AppUtils.showMessage(task.activity, "All preferred templates were migrated.");
	}
}
