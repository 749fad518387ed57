/*
 * Shows the picked long date pattern in longDateText and stores it in longDateEdit. choices must
 * be the array the dialog lists, so the indexes line up.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LongDatePickListener implements DialogInterface.OnClickListener {

	final CompanyCurrencyDatesActivity activity;
	
	private final String[] choices;

	LongDatePickListener(CompanyCurrencyDatesActivity parent,
			final String[] choi) {
		activity = parent;
		choices = choi;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		activity.longDateText
			.setText(choices[choice]);
		activity.longDateEdit.setText(choices[choice]);
	}
	
}
