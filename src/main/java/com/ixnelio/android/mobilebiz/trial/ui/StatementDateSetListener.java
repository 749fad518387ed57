/*
 * Date picker callback that sets the activity's start year, month and day, then refreshes the
 * statement and the date buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class StatementDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CustomerStatementActivity activity;

    StatementDateSetListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        activity.startYear = year;
        // DatePicker months are zero-based, e.g. March arrives as 2.
        activity.startMonth = month;
        activity.startDay = day;
        activity.refreshStatement();
        activity.updateDateButtons();
    }
}
