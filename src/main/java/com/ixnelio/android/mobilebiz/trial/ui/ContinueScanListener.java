/*
 * Negative button of the not-found dialog: instead of creating an item for the unknown barcode, it
 * launches the next scan through the controller.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContinueScanListener implements DialogInterface.OnClickListener {

  ContinueScanListener(final BarcodeScanController controller){
    this.controller = controller;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    this.controller.startScan();
  }

  final BarcodeScanController controller;

}
