/*
 * Single-choice dialog listener that hands the chosen item index to the activity's setDataHandling
 * and then dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ImportCsvChoiceListener implements DialogInterface.OnClickListener {

	final ImportCsvActivity activity;
	
	ImportCsvChoiceListener(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.setDataHandling(which);
		dialog.dismiss();
	}
	
}
