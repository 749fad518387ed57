/*
 * Dialog button listener holding the import activity; its onClick takes no action for any dialog
 * or button index.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ImportCsvNegativeListener implements DialogInterface.OnClickListener {

	final ImportCsvActivity activity;
	
	ImportCsvNegativeListener(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
