/*
 * Receives the date picked in SignatureViewActivity's date picker, stores the year, zero-based
 * month and day on the activity, then refreshes the date label from those fields.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

  DateSetListener(final SignatureViewActivity activity) {
    this.activity = activity;
  }

  final SignatureViewActivity activity;

  @Override
  public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
    this.activity.year = year;
    this.activity.month = monthOfYear;
    this.activity.dayOfMonth = dayOfMonth;
    this.activity.updateDateLabel();
  }

}
