/*
 * Dialog button listener that reads the given TextView's text when clicked and passes it to the
 * payments screen's addNote.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.TextView;

final class PaymentsSearchListener implements DialogInterface.OnClickListener
{

	private final TextView textView;

	PaymentsSearchListener(PaymentsActivity paymentsActivity, final TextView textView)
    {
    	super();
    	activity = paymentsActivity;
    	this.textView = textView;
    }

    final PaymentsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // Read at click time, so the text reflects whatever was typed while the dialog was open.
        String s = textView.getText().toString();
        activity.addNote(s);
    }
}
