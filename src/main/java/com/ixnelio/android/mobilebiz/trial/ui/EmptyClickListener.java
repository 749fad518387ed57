/*
 * Dialog button handler for SignatureViewActivity whose click leaves the signature and the
 * activity's fields unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

  EmptyClickListener(final SignatureViewActivity activity) {
    this.activity = activity;
  }

  final SignatureViewActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // nothing
  }

}
