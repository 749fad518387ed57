/*
 * Applies a picked date to the receive-items activity, saves it for the current item receipt
 * through the session and then refreshes the date shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class ReceiveItemsDateListener implements DatePickerDialog.OnDateSetListener {

    final ReceiveItemsActivity activity;

    ReceiveItemsDateListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // activity.date is changed in place, so it must already exist, and its time fields are
        // kept. Months are zero-based on both sides.
        activity.date.set(Calendar.YEAR, year);
        activity.date.set(Calendar.MONTH, month);
        activity.date.set(Calendar.DATE, day);
        // The date is saved before the view is refreshed, so the date shown is the one already
        // stored for itemReceiptId.
        activity.session.updateDate(activity.itemReceiptId, activity.date);
        activity.updateDateView();
    }
}
