/*
 * Forwards a reset click to the receive-item-lines activity's onResetAccepted. Which button was
 * pressed is ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveLinesResetListener implements DialogInterface.OnClickListener {

    final ReceiveItemLinesActivity activity;

    ReceiveLinesResetListener(ReceiveItemLinesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.onResetAccepted();
    }
}
