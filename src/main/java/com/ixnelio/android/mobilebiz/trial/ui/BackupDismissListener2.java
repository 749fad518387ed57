/*
 * Closes the dialog it is attached to when any of its buttons or items is clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Dismiss
 * 
 * 
 */
final class BackupDismissListener2 implements
		android.content.DialogInterface.OnClickListener {
	final BackupDbActivity activity;

	BackupDismissListener2(BackupDbActivity backupDbActivity) {
		super();
		this.activity = backupDbActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which index is ignored, so every button or item that uses this listener behaves the
		// same way.
		dialog.dismiss();
	}

}
