/*
 * Dialog click handler that, on any click, shows the restore activity's managed dialog with id 5.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class RestoreDbShowDialogListener implements DialogInterface.OnClickListener {

	final RestoreDbActivity activity;

	RestoreDbShowDialogListener(RestoreDbActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showDialog(5);
	}
}
