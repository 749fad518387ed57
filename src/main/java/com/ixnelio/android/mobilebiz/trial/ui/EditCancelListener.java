/*
 * Empty click handler tied to the receive-items activity. Pressing its button runs no code, and
 * the activity reference is not read here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class EditCancelListener implements DialogInterface.OnClickListener {
    final ReceiveItemsActivity activity;

    EditCancelListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
