/*
 * Dialog click handler whose onClick takes no action, so clicking only does what the dialog itself
 * does.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class RestoreDbDismissListener implements DialogInterface.OnClickListener {

	final RestoreDbActivity activity;

	RestoreDbDismissListener(RestoreDbActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		;
	}
}
