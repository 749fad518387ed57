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
		// The choice is stored before startMigration runs, which reads it.
		activity.selectedChoice = choice;
		dialog.dismiss();
		activity.startMigration();
	}
}
