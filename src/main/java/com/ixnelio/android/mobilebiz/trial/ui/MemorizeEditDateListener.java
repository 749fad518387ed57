package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Creates the next date on first use and sets year, month and day of month; the time of day stays
 * as it was.
 */
final class MemorizeEditDateListener implements DatePickerDialog.OnDateSetListener 
{
	final MemorizeEditActivity activity;

	MemorizeEditDateListener(MemorizeEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDateSet(DatePicker datepicker, int i1, int j1, int k1)
	{
		if (activity.nextDate == null)
		{
			activity.nextDate = Calendar.getInstance();
		}
		
		// 1, 2 and 5 are the Calendar YEAR, MONTH and DAY_OF_MONTH fields; the month is
		// zero-based, as the picker supplies it.
		activity.nextDate.set(1, i1);
		activity.nextDate.set(2, j1);
		activity.nextDate.set(5, k1);
		
		activity.updateNextDateView(activity.nextDate);
	}
}
