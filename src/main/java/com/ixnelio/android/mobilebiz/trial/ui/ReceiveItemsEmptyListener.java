/*
 * Dialog click handler with an empty body, so a click runs no code of its own. It only holds a
 * reference to the receive-items activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveItemsEmptyListener implements DialogInterface.OnClickListener {

    final ReceiveItemsActivity activity;

    ReceiveItemsEmptyListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
