/*
 * Dialog button handler that asks SignatureViewActivity to clear the signature, whichever button
 * index it receives.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ConfirmClearListener implements DialogInterface.OnClickListener {

  ConfirmClearListener(final SignatureViewActivity activity) {
    this.activity = activity;
  }

  final SignatureViewActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.activity.clearSignature();
  }

}
