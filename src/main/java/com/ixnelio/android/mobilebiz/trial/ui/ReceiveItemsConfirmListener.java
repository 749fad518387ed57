/*
 * Forwards a confirm click to the receive-items activity's deleteRecord. It ignores which button
 * was pressed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ReceiveItemsConfirmListener implements DialogInterface.OnClickListener {

    final ReceiveItemsActivity activity;

    ReceiveItemsConfirmListener(ReceiveItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.deleteRecord();
    }
}
