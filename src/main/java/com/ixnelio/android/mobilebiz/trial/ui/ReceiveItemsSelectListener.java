/*
 * Closes the list dialog and then passes the chosen index to the receive-items activity's
 * onShareActionSelected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveItemsSelectListener implements DialogInterface.OnClickListener {

    final ReceiveItemsActivity activity;

    ReceiveItemsSelectListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the share action runs, so it is no longer open while the
        // action works.
        dialog.dismiss();
        activity.onShareActionSelected(which);
    }
}
