/*
 * Stores the date picked for a project's end in the edit activity and then refreshes the
 * activity's date buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class ProjectEndDateListener implements DatePickerDialog.OnDateSetListener {

    final ProjectEditActivity activity;

    ProjectEndDateListener(ProjectEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (activity.endDate == null) {
            // When there is no end date yet, a calendar set to the current moment is created, so
            // its time-of-day fields keep the time of picking.
            activity.endDate = Calendar.getInstance();
        }
        activity.endDate.set(Calendar.YEAR, year);
        // DatePicker and Calendar both count months from zero, so month passes straight through;
        // picking 5 March sets MONTH to 2.
        activity.endDate.set(Calendar.MONTH, month);
        activity.endDate.set(Calendar.DATE, day);
        activity.updateDateButtons();
    }
}
