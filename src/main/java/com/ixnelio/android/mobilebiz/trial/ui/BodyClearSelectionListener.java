/*
 * Dialog button handler that clears the project choice on the sales body screen. It sets the
 * selected index to -1 and refreshes the project row with false.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyClearSelectionListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyClearSelectionListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.selectedProjectIndex = -1;
        activity.refreshProjectRow(false);
    }
}
