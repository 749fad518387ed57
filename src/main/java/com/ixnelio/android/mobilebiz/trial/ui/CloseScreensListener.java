/*
 * Button handler that clears the app session through AppUtils and only then finishes the Screens
 * activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CloseScreensListener implements View.OnClickListener {

  CloseScreensListener(final Screens screens){
    this.screens = screens;
  }

  @Override
  public final void onClick(final View arg0) {
    AppUtils.clearSession(this.screens);
    this.screens.finish();
  }

  final Screens screens;

}
