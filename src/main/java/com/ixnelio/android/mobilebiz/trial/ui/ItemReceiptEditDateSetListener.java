/*
 * Copies the date chosen in a picker dialog into the activity's receiveDate calendar and shows it
 * on the ir_date button, formatted by AppUtils.formatDate with the session state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

final class ItemReceiptEditDateSetListener implements DatePickerDialog.OnDateSetListener {

    final ItemReceiptEditActivity activity;

    ItemReceiptEditDateSetListener(final ItemReceiptEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day are set, so the calendar keeps its time-of-day fields.
        activity.receiveDate.set(Calendar.YEAR, year);
        // The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged; for
        // example, March arrives as 2.
        activity.receiveDate.set(Calendar.MONTH, monthOfYear);
        activity.receiveDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        final Button btn = (Button) activity.findViewById(R.id.ir_date);

        btn.setText(AppUtils.formatDate(activity.sessionState, activity.receiveDate.getTime()));
    }
}
