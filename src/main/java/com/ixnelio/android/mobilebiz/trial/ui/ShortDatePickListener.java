/*
 * Shows the picked short date pattern in shortDateText and stores it in shortDateEdit. choices
 * must be the array the dialog lists, so the indexes match.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ShortDatePickListener implements DialogInterface.OnClickListener {

	final CompanyCurrencyDatesActivity activity;
	
	private final String[] choices;

	ShortDatePickListener(CompanyCurrencyDatesActivity parent,
			final String[] choi) {
		activity = parent;
		choices = choi;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		activity.shortDateText
			.setText(choices[choice]);
		activity.shortDateEdit.setText(choices[choice]);
	}
	
}
