/*
 * Dialog item listener that passes the clicked position unchanged to activity.loadEmailTemplate.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class SalesViewItemClickListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewItemClickListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.loadEmailTemplate(i);
    }
}
