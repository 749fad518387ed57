/*
 * Positive button of the item-found dialog: it leaves the found item aside and starts the next
 * scan through the controller.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContinueScanningListener implements DialogInterface.OnClickListener {

  ContinueScanningListener(final BarcodeScanController controller){
    this.controller = controller;
  }

  @Override
  public final void onClick(final DialogInterface arg0, final int arg1) {
    this.controller.startScan();
  }

  final BarcodeScanController controller;

}
