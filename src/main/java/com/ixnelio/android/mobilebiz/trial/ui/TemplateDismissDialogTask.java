/*
 * Runs the activity's loadInBackground, then removes dialog 1, so the dialog stays until loading
 * returns.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class TemplateDismissDialogTask implements Runnable {

	@Override
	public final void run() {
		activity.loadInBackground();
		activity.removeDialog(1);
	}

	final TemplateActivity activity;

	TemplateDismissDialogTask(TemplateActivity templateactivity) {
		activity = templateactivity;
	}
}
