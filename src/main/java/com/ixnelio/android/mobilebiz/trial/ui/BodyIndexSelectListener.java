/*
 * Single-choice handler that only records the tapped position as the selected contact, without
 * loading anything or closing the dialog. BodyProjectConfirmListener later reads this index.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class BodyIndexSelectListener
    implements android.content.DialogInterface.OnClickListener
{

    final SalesBodyActivity activity;

    BodyIndexSelectListener(SalesBodyActivity salesbodyactivity)
    {
        activity = salesbodyactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.selectedContactPosition = i;
    }
}
