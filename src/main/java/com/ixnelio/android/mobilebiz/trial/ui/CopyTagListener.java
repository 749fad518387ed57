/*
 * Copies the chosen tag from activity.copyOptions to the clipboard, wrapped in braces, then
 * confirms with a message and closes the dialog. For example, the option "name" is copied as
 * "{name}".
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CopyTagListener implements DialogInterface.OnClickListener {
    final CompanyAddressActivity activity;

    CopyTagListener(CompanyAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("{" + activity.copyOptions[which] + "}");
        AppUtils.showMessage(activity, "Copied to clipboard");
        dialog.dismiss();
    }
}
