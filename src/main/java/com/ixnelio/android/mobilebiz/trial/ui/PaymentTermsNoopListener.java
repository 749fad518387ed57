/*
 * Dialog button listener for the payment terms list whose click does nothing, so the button only
 * closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentTermsNoopListener implements DialogInterface.OnClickListener
{

	PaymentTermsNoopListener(PaymentTermsActivity paymentTermsActivity)
    {
    	super();
    	activity = paymentTermsActivity;
    }

    final PaymentTermsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    }
}
