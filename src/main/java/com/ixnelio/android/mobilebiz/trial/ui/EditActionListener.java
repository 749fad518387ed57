/*
 * Handles a pick in the edit dialog. It closes the dialog first, then passes the chosen index to
 * the receive-items activity to act on.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class EditActionListener implements DialogInterface.OnClickListener {
    final ReceiveItemsActivity activity;

    EditActionListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.onEditActionSelected(which);
    }
}
