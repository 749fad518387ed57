/*
 * Shows the picked medium date pattern in mediumDateText and stores it in mediumDateEdit. choices
 * must be the same array the dialog lists, so the indexes line up.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MediumDatePickListener implements DialogInterface.OnClickListener {

	final CompanyCurrencyDatesActivity activity;
	
	private final String[] choices;

	MediumDatePickListener(CompanyCurrencyDatesActivity parent,
			final String[] choi) {
		activity = parent;
		choices = choi;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		activity.mediumDateText
			.setText(choices[choice]);
		activity.mediumDateEdit.setText(choices[choice]);
	}
	
}
