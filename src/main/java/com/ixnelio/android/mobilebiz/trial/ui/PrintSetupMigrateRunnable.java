package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Looper;

import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;

/**
 * Migrate runnable
 * 
 * 
 */
final class PrintSetupMigrateRunnable implements Runnable {
	final PrintSetupTemplatesActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PrintSetupMigrateRunnable(PrintSetupTemplatesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Runs on its own thread; prepare lets this thread own a looper. loop() then blocks, so
		// nothing placed after it would run.
		Looper.prepare();
		activity.postUpdate();
		ActivityHelper.useDefaultTemplates(activity, activity.preferences);
		// The toast is posted through the activity's handler so it runs on that handler's thread.
		activity.handler.post(new PrintSetupMigratedToast(this));
		activity.postRefresh();
		Looper.loop();
	}
}
