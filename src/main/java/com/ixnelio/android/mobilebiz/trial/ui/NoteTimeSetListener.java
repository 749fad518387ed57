/*
 * Time picker callback that sets the hour of day (0–23) and the minute on the note screen's
 * calendar, then refreshes its date and time buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * User picked a time
 */
final class NoteTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final NoteEditActivity activity;

	NoteTimeSetListener(NoteEditActivity activity) {
		this.activity = activity;
	}

	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.calendar.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
		activity.calendar.set(java.util.Calendar.MINUTE, minute);
		// The date fields and seconds keep their earlier values, because only two Calendar fields
		// are set.
		activity.refreshDateTimeButtons();
	}
}
