/*
 * Dialog button handler that opens a form for the sales body screen's customer through
 * AppUtils.startFormForId, passing 3 as the last argument.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class BodyConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyConfirmListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // customerId is read when the button is pressed, not when the listener is built.
        AppUtils.startFormForId(activity, activity.customerId, Integer.valueOf(3));
    }
}
