/*
 * Dialog button listener for SalesViewActivity. onClick has an empty body, so a click runs nothing
 * of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewNeutralListenerB implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewNeutralListenerB(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
