/*
 * Dialog button listener for the payment term edit screen whose click does nothing, so the button
 * only closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentTermEditNoopListener implements DialogInterface.OnClickListener
{

	PaymentTermEditNoopListener(PaymentTermEditActivity paymentTermsEditActivity)
    {
    	super();
    	activity = paymentTermsEditActivity;
    }

    final PaymentTermEditActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    }
}
