/*
 * Dialog button listener for the payments screen whose click does nothing, so the button only
 * closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentsCancelListener implements DialogInterface.OnClickListener
{

	PaymentsCancelListener(PaymentsActivity paymentsActivity)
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
