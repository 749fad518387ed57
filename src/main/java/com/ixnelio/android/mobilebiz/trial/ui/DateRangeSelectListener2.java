/*
 * Handles a pick in the task filter's date range list. It resolves the chosen range to its from
 * and to dates and stores them, with the list index, as pending values that ApplyFilterListener
 * applies later, then relabels the date button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import java.util.Date;

final class DateRangeSelectListener2 implements DialogInterface.OnClickListener {

  DateRangeSelectListener2(final TasksActivity activity) {
    this.activity = activity;
  }

  final TasksActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which2) {
    final Date[] result = this.activity.dateRanges.get(which2).resolveDates();
    this.activity.selectedDateFrom = result[0];
    this.activity.selectedDateTo = result[1];
    this.activity.pendingDateFilterIndex = which2;
    this.activity.updateDateFilterButton(which2);
  }

}
