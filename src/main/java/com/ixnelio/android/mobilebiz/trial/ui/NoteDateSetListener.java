package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * User picked a date
 */
final class NoteDateSetListener implements DatePickerDialog.OnDateSetListener {
	final NoteEditActivity activity;

	NoteDateSetListener(NoteEditActivity activity) {
		this.activity = activity;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Only year, month and day change; the time of day already set on the calendar is kept.
		// monthOfYear is zero-based like Calendar.MONTH.
		activity.calendar.set(java.util.Calendar.YEAR, year);
		activity.calendar.set(java.util.Calendar.MONTH, monthOfYear);
		activity.calendar.set(java.util.Calendar.DATE, dayOfMonth);
		activity.refreshDateTimeButtons();
	}
}
