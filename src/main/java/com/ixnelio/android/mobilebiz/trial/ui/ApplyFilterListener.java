/*
 * Commits the task filter dialog's pending date range and checkbox states to TasksActivity, saves
 * them and reloads the task list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ApplyFilterListener implements DialogInterface.OnClickListener {

  ApplyFilterListener(final TasksActivity activity) {
    this.activity = activity;
  }

  final TasksActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // A null pending date keeps the bound that is already applied instead of clearing it.
    this.activity.dateFrom = (this.activity.selectedDateFrom != null) ? this.activity.selectedDateFrom
            : this.activity.dateFrom;
    this.activity.dateTo = (this.activity.selectedDateTo != null) ? this.activity.selectedDateTo : this.activity.dateTo;
    this.activity.dateFilterIndex = this.activity.pendingDateFilterIndex;
    TasksActivity.readFilterChecks(this.activity);
    // Saving runs after readFilterChecks, so the stored filters include the checkbox states just
    // read.
    TasksActivity.saveFilters(this.activity);
    this.activity.reloadTasks();
  }

}
