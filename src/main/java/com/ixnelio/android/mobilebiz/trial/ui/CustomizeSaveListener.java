/*
 * Dialog button handler that passes the click to the static saveCustomization of the customize
 * activity with the activity it holds; which is ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CustomizeSaveListener implements DialogInterface.OnClickListener {
   final CustomerStatementCustomizeActivity activity;

   CustomizeSaveListener(CustomerStatementCustomizeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      CustomerStatementCustomizeActivity.saveCustomization(this.activity);
   }
}
