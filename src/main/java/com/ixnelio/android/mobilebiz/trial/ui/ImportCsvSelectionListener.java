/*
 * Dialog listener that passes the chosen item index to the activity's setImportType, then
 * dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ImportCsvSelectionListener implements DialogInterface.OnClickListener {

	final ImportCsvActivity activity;
	
	ImportCsvSelectionListener(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	
		this.activity.setImportType(which);
		dialog.dismiss();
		
	}
}
