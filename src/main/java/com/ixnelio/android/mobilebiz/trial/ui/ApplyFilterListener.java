package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Applies the pending range, keeping the old bounds where the range gave null, then saves and
 * reloads.
 */
final class ApplyFilterListener implements DialogInterface.OnClickListener {

  ApplyFilterListener(final TasksActivity activity) {
    this.activity = activity;
  }

  final TasksActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.activity.filterStart = (this.activity.rangeStart != null) ? this.activity.rangeStart
            : this.activity.filterStart;
    this.activity.filterEnd = (this.activity.rangeEnd != null) ? this.activity.rangeEnd : this.activity.filterEnd;
    this.activity.appliedRange = this.activity.selectedRange;
    TasksActivity.updateFilterLabels(this.activity);
    TasksActivity.persistFilter(this.activity);
    this.activity.refreshTasks();
  }

}
