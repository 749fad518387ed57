/*
 * Dialog button listener for the payments screen that does nothing on click; the dialog simply
 * closes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentsNoopListener implements DialogInterface.OnClickListener
{

	PaymentsNoopListener(PaymentsActivity paymentsActivity)
    {
    	super();
    	activity = paymentsActivity;
    }

    final PaymentsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    }
}
