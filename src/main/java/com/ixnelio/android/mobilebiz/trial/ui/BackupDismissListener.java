/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, so the choice
 * index has no effect.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Dialog dismissed
 */
final class BackupDismissListener implements DialogInterface.OnClickListener {
	final BackupDbActivity activity;

	BackupDismissListener(BackupDbActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int choice) {
		dialog.dismiss();
	}
}
