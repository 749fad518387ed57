/*
 * Date picker callback that stores the chosen transaction year, month and day. It then recomputes
 * the due date from the current term days and refreshes the terms and dates shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.widget.DatePicker;

final class BodyDateListener
    implements android.app.DatePickerDialog.OnDateSetListener
{

    final SalesBodyActivity activity;

    BodyDateListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        activity.tranYear = i;
        // DatePickerDialog months are zero-based, so January arrives as 0.
        activity.tranMonth = j;
        activity.tranDay = k;
        activity.updateDueDate(activity.termDays);
        activity.updateTermsAndDates();
    }
}
