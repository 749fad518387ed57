/*
 * Single-choice handler that stores the tapped index as the selected project, refreshes the
 * project row with true, and closes the dialog. BodyClearSelectionListener reverses this using -1
 * and false.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyStatusSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyStatusSelectListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.selectedProjectIndex = i;
        activity.refreshProjectRow(true);
        dialoginterface.dismiss();
    }
}
