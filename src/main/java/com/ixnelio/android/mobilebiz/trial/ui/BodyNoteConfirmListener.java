/*
 * Dialog confirm handler that copies the entered text into the transaction number and shows it on
 * the number button. It also stores the check box state as countFromNewNumber.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

final class BodyNoteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    private final CheckBox checkBox;
    private final TextView textView;

    final SalesBodyActivity activity;

    BodyNoteConfirmListener(SalesBodyActivity salesbodyactivity, TextView textview, CheckBox checkbox)
    {
        activity = salesbodyactivity;
        textView = textview;
        checkBox = checkbox;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Both views are read when the button is pressed, so they hold the user's latest input
        // rather than the values present when the listener was built.
        activity.tranNo = textView.getText().toString();
        activity.tranNoButton.setText(activity.tranNo);
        activity.countFromNewNumber = checkBox.isChecked();
    }
}
