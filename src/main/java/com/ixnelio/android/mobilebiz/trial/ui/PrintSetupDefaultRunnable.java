/*
 * Installs the default print templates and then hands the list update to the activity's handler.
 * It runs postUpdate first and postRefresh last.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Load default runnable
 * 
 * 
 */
final class PrintSetupDefaultRunnable implements Runnable {

	final PrintSetupTemplatesActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PrintSetupDefaultRunnable(PrintSetupTemplatesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.postUpdate();
		// The install finishes before the loaded runnable is posted, so that runnable always sees
		// the installed templates.
		ActivityHelper.installDefaultTemplates(activity, true);

		// Posting through the handler runs the list and message work on the handler's thread.
		// postRefresh is called after that work is queued.
		activity.handler.post(new PrintSetupDefaultLoadedRunnable(this));
		activity.postRefresh();
	}
}
