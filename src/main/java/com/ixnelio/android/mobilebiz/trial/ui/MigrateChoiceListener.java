package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Migrate database choice item selected
 */
final class MigrateChoiceListener implements DialogInterface.OnClickListener {
	final MigrateFreeDBActivity activity;

	MigrateChoiceListener(MigrateFreeDBActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int choice) {
		// The choice is stored before refreshViews runs, which reads it.
		activity.selectedIndex = choice;
		dialog.dismiss();
		activity.refreshViews();
	}
}
