/*
 * Copies the tapped entry of a list dialog to the clipboard wrapped in braces, shows a
 * confirmation toast and closes the dialog. The owning fragment supplies the activity used for
 * both the clipboard service and the toast.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ClipboardCopyListener implements DialogInterface.OnClickListener {

    final ListDialogFragment dialog;
    private final String[] items;

    ClipboardCopyListener(ListDialogFragment listDialogFragment, String[] items) {
        this.dialog = listDialogFragment;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialoghost, int which) {
        ClipboardManager clipboard = (ClipboardManager) dialog.getActivity().
                getSystemService(Context.CLIPBOARD_SERVICE);
        // which indexes the same array the dialog was built from; choosing "name" puts "{name}" on
        // the clipboard.
        clipboard.setText("{" + items[which] + "}");
        AppUtils.showToast(dialog.getActivity(), "Copied to clipboard");
        dialoghost.dismiss();
    }
}
