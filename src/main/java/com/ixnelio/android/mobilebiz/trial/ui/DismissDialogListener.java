/*
 * Dialog button handler for SignatureActivity that only dismisses the dialog that was clicked,
 * whatever button index it receives.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
  
  DismissDialogListener(final SignatureActivity activity){
    this.activity = activity;
  }

  final SignatureActivity activity;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }

}
