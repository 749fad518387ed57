/*
 * Runs on the activity's handler after the default templates are installed. It puts a new template
 * list adapter in place, reloads the templates, and shows a confirmation message.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Posted after the default template was loaded
 * 
 * 
 */
final class PrintSetupDefaultLoadedRunnable implements Runnable {
	final PrintSetupDefaultRunnable task;

	PrintSetupDefaultLoadedRunnable(PrintSetupDefaultRunnable printSetupDefaultRunnable) {
		super();
		this.task = printSetupDefaultRunnable;
	}

	@Override
	public final void run() {
		// The activity is passed as both constructor arguments.
		final PrintSetupTemplatesAdapter adapter = new PrintSetupTemplatesAdapter(
				task.activity, task.activity);
		task.activity.setListAdapter(adapter);
		// loadTemplates runs after the new adapter is set, so the reload goes into the fresh
		// adapter.
		task.activity.loadTemplates();
		AppUtils.showMessage(task.activity, "Default template was loaded.");
	}
}
