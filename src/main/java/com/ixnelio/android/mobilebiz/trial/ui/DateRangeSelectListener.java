/*
 * List-dialog handler that resolves the picked preset key to two dates. It copies them into the
 * activity's start and end day, month and year fields, then refreshes the statement and the date
 * buttons.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns a preset range into start and end dates.
 */
final class DateRangeSelectListener implements DialogInterface.OnClickListener {
    final CustomerStatementActivity activity;

    DateRangeSelectListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String rangeKey = activity.dateRangeList.getKeyAt(which);
        Date[] dates = (new DateRange(rangeKey)).resolveDates();
        // Calendar splits each Date in the default time zone; MONTH is zero-based, e.g. 15 March
        // gives day 15, month 2, the same form the date-picker listeners store.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dates[0]);
        activity.startDay = cal.get(Calendar.DAY_OF_MONTH);
        activity.startMonth = cal.get(Calendar.MONTH);
        activity.startYear = cal.get(Calendar.YEAR);
        cal.setTime(dates[1]);
        activity.endDay = cal.get(Calendar.DAY_OF_MONTH);
        activity.endMonth = cal.get(Calendar.MONTH);
        activity.endYear = cal.get(Calendar.YEAR);
        // Both refreshes run only after all six fields are set, so they never see half of a range.
        activity.refreshStatement();
        activity.updateDateButtons();
    }
}
