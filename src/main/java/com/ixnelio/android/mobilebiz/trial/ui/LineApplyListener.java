/*
 * Dialog button handler that calls validateAndSave on the line edit screen, whichever dialog or
 * button triggered it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LineApplyListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesEditLineActivity activity;

    LineApplyListener(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.validateAndSave();
    }
}
