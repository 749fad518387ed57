/*
 * Dialog button handler that calls saveTransaction on the sales body screen; the dialog and button
 * index passed in are ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyPostClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyPostClickListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.saveTransaction();
    }
}
