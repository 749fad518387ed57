/*
 * Yes button of the not-found dialog: calls AppUtils.openItemForm with the controller's activity,
 * the value 17328 and the last scanned barcode.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CreateItemListener implements DialogInterface.OnClickListener {

  CreateItemListener(final BarcodeScanController controller){
    this.controller = controller;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    AppUtils.openItemForm(this.controller.activity, Integer.valueOf(17328), this.controller.barcode);
  }

  final BarcodeScanController controller;

}
