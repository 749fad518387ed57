package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns a preset range into start and end dates. Calendar fields 5, 2 and 1 are DAY_OF_MONTH,
 * MONTH (zero-based) and YEAR.
 */
final class DateRangeSelectListener implements DialogInterface.OnClickListener {
    final CustomerStatementActivity activity;

    DateRangeSelectListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String rangeKey = activity.dateRangeList.getKeyAt(which);
        // The first element is the start date and the second is the end date.
        Date[] dates = (new DateRange(rangeKey)).resolveDates();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dates[0]);
        activity.startDay = cal.get(5);
        activity.startMonth = cal.get(2);
        activity.startYear = cal.get(1);
        cal.setTime(dates[1]);
        activity.endDay = cal.get(5);
        activity.endMonth = cal.get(2);
        activity.endYear = cal.get(1);
        activity.refreshStatement();
        activity.updateDateButtons();
    }
}
