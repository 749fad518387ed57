/*
 * Refreshes the tabs of the activity held by the load task that posted this runnable.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class TemplateUpdateTask implements Runnable {

	@Override
	public final void run() {
		TemplateActivity.refreshTabs(task.activity);
	}

	final TemplateLoadTask task;

	TemplateUpdateTask(TemplateLoadTask templateloadtask) {
		task = templateloadtask;
	}
}
