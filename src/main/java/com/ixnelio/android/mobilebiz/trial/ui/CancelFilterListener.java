/*
 * Click handler for the task filter dialog that does nothing, so the applied dates, range index
 * and filters stay as they were and no reload happens.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CancelFilterListener implements DialogInterface.OnClickListener {

  CancelFilterListener(final TasksActivity activity) {
    this.activity = activity;
  }

  final TasksActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
  }

}
