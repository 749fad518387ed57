/*
 * Listener for the line edit screen with an empty onClick; a press leaves every field of that
 * screen untouched.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LineCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesEditLineActivity activity;

    LineCancelListener(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
