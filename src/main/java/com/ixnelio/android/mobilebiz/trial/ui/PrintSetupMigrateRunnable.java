package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Handler;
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
		// Runs on its own thread; prepare lets this thread own a looper. loop() then blocks
		// until the looper is quit once the messages already queued have been handled.
		Looper.prepare();
		activity.postUpdate();
		ActivityHelper.useDefaultTemplates(activity, activity.preferences);
		// The toast is posted through the activity's handler so it runs on that handler's thread.
		activity.handler.post(new PrintSetupMigratedToast(this));
		activity.postRefresh();
		final Looper looper = Looper.myLooper();
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				looper.quit();
			}
		});
		Looper.loop();
	}
}
