/*
 * Calls prepareTemplate, then posts a TemplateUpdateTask to the activity's handler so the tabs
 * refresh on that handler's thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class TemplateLoadTask implements Runnable {

	@Override
	public final void run() {
		TemplateActivity.prepareTemplate(activity);
		activity.handler.post(new TemplateUpdateTask(this));
	}

	final TemplateActivity activity;

	TemplateLoadTask(TemplateActivity templateactivity) {
		activity = templateactivity;
	}
}
