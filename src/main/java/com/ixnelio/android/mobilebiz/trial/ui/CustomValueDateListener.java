/*
 * Stores the date picked in a DatePickerDialog into the year, month and day fields of
 * CustomValueEditActivity, then refreshes its date button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class CustomValueDateListener implements DatePickerDialog.OnDateSetListener  {
	
	final CustomValueEditActivity activity;
	
	CustomValueDateListener(final CustomValueEditActivity ui) {
		activity = ui;
	}
	
	@Override
	public final void onDateSet(
			final DatePicker view, final int year, final int month, final int day) {
        activity.year = year;
        // DatePicker months are zero-based, so March arrives as 2 and is stored unchanged.
        activity.month = month;
        activity.day = day;
        activity.updateDateButton();
    }
	
}
