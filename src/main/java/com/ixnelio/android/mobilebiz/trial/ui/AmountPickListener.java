package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Stores the chosen date format value and then shows its name.
 */
final class AmountPickListener implements DialogInterface.OnClickListener {

	final CompanyCurrencyDatesActivity activity;
	
	AmountPickListener(
			final CompanyCurrencyDatesActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		
		// Concatenating with an empty string turns the value into text for the field.
		activity.dateUiEdit.setText(
				"" + activity.dateFormatValues[which]);
        
		activity.showDateUi();
		
	}
	
}
