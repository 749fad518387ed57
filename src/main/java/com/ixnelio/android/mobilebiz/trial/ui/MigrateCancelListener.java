/*
 * Dialog button handler that does nothing, so pressing that button only lets the alert close.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Migrate cancel button clicked
 */
final class MigrateCancelListener implements DialogInterface.OnClickListener {
	final MigrateFreeDBActivity activity;

	MigrateCancelListener(MigrateFreeDBActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// ignore
	}
}
