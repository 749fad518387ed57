/*
 * Saves the current line on click by calling saveLine(false) on the receive-item-lines activity.
 * Which button was pressed is ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveLinesConfirmListener implements DialogInterface.OnClickListener {

    final ReceiveItemLinesActivity activity;

    ReceiveLinesConfirmListener(ReceiveItemLinesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.saveLine(false);
    }
}
