/*
 * Date picker callback that stores the picked date in the activity's statement year, month and
 * day, then refreshes the statement and the date buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class StatementAltDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CustomerStatementActivity activity;

    StatementAltDateSetListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        activity.statementYear = year;
        // DatePicker months are zero-based, so January arrives here as 0.
        activity.statementMonth = month;
        activity.statementDay = day;
        activity.refreshStatement();
        activity.updateDateButtons();
    }
}
