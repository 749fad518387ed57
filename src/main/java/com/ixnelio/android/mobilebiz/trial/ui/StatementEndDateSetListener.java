/*
 * Date picker callback that sets the activity's end year, month and day, then refreshes the
 * statement and the date buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class StatementEndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CustomerStatementActivity activity;

    StatementEndDateSetListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        activity.endYear = year;
        // DatePicker months are zero-based, e.g. December arrives as 11.
        activity.endMonth = month;
        activity.endDay = day;
        activity.refreshStatement();
        activity.updateDateButtons();
    }
}
