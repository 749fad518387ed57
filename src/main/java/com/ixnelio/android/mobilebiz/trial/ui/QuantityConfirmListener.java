/*
 * Continue button of the quantity dialog: parses the typed quantity into the controller, then
 * starts the next scan.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;

final class QuantityConfirmListener implements DialogInterface.OnClickListener {

  QuantityConfirmListener(
          final BarcodeScanController controller,
          final View dialogView){
    this.controller = controller;
    this.dialogView = dialogView;
  }

  private final View dialogView;

  @Override
  public final void onClick(final DialogInterface arg0, final int arg1) {
    // dialogView is the layout inflated in createQuantityDialog, so scan_qty is looked up in that
    // dialog's own view.
    final EditText qtyEdit = (EditText)dialogView.findViewById(R.id.scan_qty);
    final String qtyText = qtyEdit.getText().toString();
    // Any parse failure, such as empty text or "2,5", resets the quantity to 1; "2.5" gives 2.5.
    try {
      this.controller.quantity = Double.valueOf(qtyText).doubleValue();
    } catch (final Exception e) {
      this.controller.quantity = 1;
    }     
    this.controller.startScan();
  }

  final BarcodeScanController controller;

}
