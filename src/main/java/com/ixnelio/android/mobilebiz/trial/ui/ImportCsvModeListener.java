/*
 * Dialog listener that dismisses the dialog first and then hands the chosen index to the
 * activity's selectFile.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ImportCsvModeListener implements DialogInterface.OnClickListener {

	final ImportCsvActivity activity;
	
	ImportCsvModeListener(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.selectFile(which);
	}

}
