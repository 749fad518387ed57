/*
 * Dialog button listener with an empty onClick; pressing it leaves every field of the sales body
 * screen as it was.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyDialogCloseListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyDialogCloseListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
