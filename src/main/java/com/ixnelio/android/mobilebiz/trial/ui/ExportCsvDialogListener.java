/*
 * Passes the index of the tapped choice in the export dialog to the activity as the record type,
 * then closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ExportCsvDialogListener implements DialogInterface.OnClickListener {
	final ExportCsvActivity activity;

	ExportCsvDialogListener(ExportCsvActivity exportCsvActivity) {
		activity = exportCsvActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		activity.selectRecordType(which);
		dialog.dismiss();
	}
}
