/*
 * Dialog button listener that calls the activity's deleteRecord on any click, whichever button was
 * pressed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxCodeEditOkListener implements DialogInterface.OnClickListener {
	final TaxCodeEditActivity activity;

	TaxCodeEditOkListener(TaxCodeEditActivity taxCodeeditactivity) {
		activity = taxCodeeditactivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.deleteRecord();
	}
}
