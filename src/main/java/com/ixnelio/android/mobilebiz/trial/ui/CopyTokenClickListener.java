/*
 * List-dialog handler that copies the chosen token to the clipboard wrapped in braces, confirms
 * with a message and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CopyTokenClickListener implements DialogInterface.OnClickListener {
   final CustomerStatementCustomizeActivity activity;

   CopyTokenClickListener(CustomerStatementCustomizeActivity activity) {
      this.activity = activity;
   }

   /**
    * which is the tapped row's index into tokenNames, so the dialog's items must follow that
    * array's order; e.g. which 2 with tokenNames[2] "Total" copies "{Total}".
    */
   @Override
   @SuppressWarnings("deprecation")
public final void onClick(DialogInterface dialog, int which) {
      ((ClipboardManager)this.activity.getSystemService("clipboard")).setText("{" + this.activity.tokenNames[which] + "}");
      AppUtils.showMessage(this.activity, "Copied to clipboard");
      dialog.dismiss();
   }
}
