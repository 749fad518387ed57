/*
 * Dialog button listener that reads the text from the given TextView when clicked and passes it to
 * the payments screen's addNote.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.TextView;

final class PaymentsFilterListener implements DialogInterface.OnClickListener
{

	private final TextView textView;

	PaymentsFilterListener(PaymentsActivity paymentsActivity, final TextView textView)
    {
    	super();
    	activity = paymentsActivity;
		this.textView = textView;
    }

    final PaymentsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        // The text is read at click time, not at construction, so anything typed while the dialog
        // is open is included.
        String s = textView.getText().toString();
        activity.addNote(s);
    }
}
