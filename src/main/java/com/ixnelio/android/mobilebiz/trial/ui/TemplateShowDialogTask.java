/*
 * Shows the activity's dialog with id 1, the same id that TemplateDismissDialogTask removes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class TemplateShowDialogTask implements Runnable {

	@Override
	public final void run() {
		activity.showDialog(1);
	}

	final TemplateActivity activity;

	TemplateShowDialogTask(TemplateActivity templateactivity) {
		activity = templateactivity;
	}
}
