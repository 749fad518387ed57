/*
 * Listener whose onClick has no body; it keeps a reference to the line edit screen but never
 * touches it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LineNoopListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesEditLineActivity activity;

    LineNoopListener(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
