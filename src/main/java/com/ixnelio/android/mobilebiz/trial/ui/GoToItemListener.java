/*
 * Go to item button of the item-found dialog: opens the item whose id the controller last stored
 * in itemId, passing 8723 to AppUtils.openItemView.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class GoToItemListener implements DialogInterface.OnClickListener {

  GoToItemListener(final BarcodeScanController controller){
    this.controller = controller;
  }

  @Override
  public final void onClick(final DialogInterface arg0, final int arg1) {
    AppUtils.openItemView(this.controller.activity, this.controller.itemId, Integer.valueOf(8723));
  }

  final BarcodeScanController controller;

}
