/*
 * When run, this runnable asks the print setup activity to start its migrate task.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Access runnable
 * 
 * 
 */
final class PrintSetupAccessRunnable implements Runnable {
	final PrintSetupTemplatesActivity activity;
	private final View view;

	/**
	 * constructor
	 * 
	 * @param activity
	 * @param view
	 */
	PrintSetupAccessRunnable(PrintSetupTemplatesActivity activity, View view) {
		super();
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		// PrintSetupSaveListener makes the same call, so running this and pressing that button
		// start the same task.
		activity.startMigrateTask();
	}
}
