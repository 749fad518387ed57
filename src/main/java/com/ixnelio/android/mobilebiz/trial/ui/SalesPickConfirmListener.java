/*
 * Dialog button listener that passes the activity's selected id to
 * SalesPickActivity.receivePurchaseOrder. The id is read at click time, not when the listener is
 * built.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesPickConfirmListener implements DialogInterface.OnClickListener {

    final SalesPickActivity activity;

    SalesPickConfirmListener(SalesPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        SalesPickActivity.receivePurchaseOrder(activity, activity.selectedId);
    }
}
