/*
 * Dialog button handler that opens dialog 4 on the line edit screen through
 * AppUtils.showDialogById. LineUnitSpan opens the same dialog id directly with showDialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class LineShowDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesEditLineActivity activity;

    LineShowDialogListener(SalesEditLineActivity saleseditlineactivity)
    {
        activity = saleseditlineactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AppUtils.showDialogById(activity, Integer.valueOf(4));
    }
}
