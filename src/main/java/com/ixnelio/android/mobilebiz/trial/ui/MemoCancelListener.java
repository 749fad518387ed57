/*
 * Empty click handler for the memo dialog's cancel button. It keeps a reference to the
 * receive-items activity but runs no code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MemoCancelListener implements DialogInterface.OnClickListener {
    final ReceiveItemsActivity activity;

    MemoCancelListener(ReceiveItemsActivity receiveItemsActivity) {
        this.activity = receiveItemsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
