/*
 * Dialog click handler with an empty body, so a click runs no code of its own. It only holds a
 * reference to the receive-item-lines activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveLinesCancelListener implements DialogInterface.OnClickListener {

    final ReceiveItemLinesActivity activity;

    ReceiveLinesCancelListener(ReceiveItemLinesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
