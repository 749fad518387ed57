/*
 * Copies the date chosen in a date picker into the editor's nextDate and refreshes its display.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class MemorizeEditDateListener implements DatePickerDialog.OnDateSetListener 
{
	final MemorizeEditActivity activity;

	MemorizeEditDateListener(MemorizeEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth)
	{
		// nextDate can be null, for example after MemorizeEditClearDateListener clears it. A
		// Calendar for the current moment is created then, and its time of day is kept.
		if (activity.nextDate == null)
		{
			activity.nextDate = Calendar.getInstance();
		}
		
		activity.nextDate.set(Calendar.YEAR, year);
		// monthOfYear is zero-based like Calendar.MONTH, 0 for January, so it is stored unchanged.
		activity.nextDate.set(Calendar.MONTH, monthOfYear);
		activity.nextDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		activity.updateNextDateView(activity.nextDate);
	}
}
