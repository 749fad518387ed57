/*
 * Dialog button listener for SalesPickActivity. Its onClick is empty, so the click triggers no
 * action here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesPickCancelListener implements DialogInterface.OnClickListener {

    final SalesPickActivity activity;

    SalesPickCancelListener(SalesPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
