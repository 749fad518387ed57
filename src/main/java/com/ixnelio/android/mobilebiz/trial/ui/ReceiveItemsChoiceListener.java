/*
 * Closes the list dialog and then passes the chosen index to the receive-items activity's
 * onMoreActionSelected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveItemsChoiceListener implements DialogInterface.OnClickListener {

    final ReceiveItemsActivity activity;

    ReceiveItemsChoiceListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the action runs, so it is no longer open while the action
        // works.
        dialog.dismiss();
        activity.onMoreActionSelected(which);
    }
}
