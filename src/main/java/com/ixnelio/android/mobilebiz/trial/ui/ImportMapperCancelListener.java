/*
 * Dialog button listener for the mapper screen that only dismisses the dialog, leaving the
 * activity's mappings untouched.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ImportMapperCancelListener implements DialogInterface.OnClickListener {

	final ImportMapperActivity activity;
	
	ImportMapperCancelListener(ImportMapperActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
