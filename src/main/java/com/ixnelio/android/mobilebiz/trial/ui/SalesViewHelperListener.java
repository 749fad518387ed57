/*
 * Dialog button listener that hands the activity to AppUtils.openFullVersion when clicked. It
 * keeps no state besides the activity reference.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class SalesViewHelperListener implements DialogInterface.OnClickListener {

    final SalesViewActivity activity;

    SalesViewHelperListener(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        AppUtils.openFullVersion(activity);
    }
}
