/*
 * Stores the date picked for a project's start in the edit activity and then refreshes the
 * activity's date buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class ProjectStartDateListener implements DatePickerDialog.OnDateSetListener {

    final ProjectEditActivity activity;

    ProjectStartDateListener(ProjectEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (activity.startDate == null) {
            // When there is no start date yet, a calendar set to the current moment is created, so
            // its hour and minute keep the time of picking.
            activity.startDate = Calendar.getInstance();
        }
        activity.startDate.set(Calendar.YEAR, year);
        // Both sides count months from zero, so picking 5 March stores MONTH 2 without any
        // adjustment.
        activity.startDate.set(Calendar.MONTH, month);
        activity.startDate.set(Calendar.DATE, day);
        activity.updateDateButtons();
    }
}
