/*
 * Receives the end date chosen in TaskEditActivity's picker, stores the year, zero-based month and
 * day in the activity's end fields, then refreshes the end-date label from them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

  EndDateSetListener(final TaskEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
    this.activity.endYear = year;
    this.activity.endMonth = monthOfYear;
    this.activity.endDay = dayOfMonth;
    TaskEditActivity.updateEndLabel(this.activity);
  }

  final TaskEditActivity activity;

}
