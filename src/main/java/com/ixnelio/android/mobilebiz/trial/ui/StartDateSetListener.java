/*
 * Receives the start date picked in TaskEditActivity's date picker, copies the year, zero-based
 * month and day into the activity's start fields, then calls updateStartLabel so the label shows
 * them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

  StartDateSetListener(final TaskEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDateSet(
          final DatePicker view,
          final int year,
          final int monthOfYear,
          final int dayOfMonth) {
    this.activity.startYear = year;
    this.activity.startMonth = monthOfYear;
    this.activity.startDay = dayOfMonth;
    TaskEditActivity.updateStartLabel(this.activity);
  }

  final TaskEditActivity activity;

}
