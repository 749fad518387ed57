/*
 * Stores the date picked in the dialog on the reminders activity and refreshes its date text.
 * DatePicker gives monthOfYear as 0 for January through 11 for December, and it is stored
 * unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class RemindersDateSetListener implements DatePickerDialog.OnDateSetListener {
    final RemindersActivity activity;
    RemindersDateSetListener(RemindersActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.activity.year = year;
        this.activity.month = monthOfYear;
        this.activity.day = dayOfMonth;
        RemindersActivity.refreshDateText(this.activity);
    }
}
