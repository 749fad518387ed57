/*
 * Date picker callback that stores the chosen due year, zero-based month and day. It then
 * refreshes terms and dates without recomputing the due date from term days.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.widget.DatePicker;

final class BodyDueDateListener
    implements android.app.DatePickerDialog.OnDateSetListener
{

    final SalesBodyActivity activity;

    BodyDueDateListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        activity.dueYear = i;
        activity.dueMonth = j;
        activity.dueDay = k;
        activity.updateTermsAndDates();
    }
}
