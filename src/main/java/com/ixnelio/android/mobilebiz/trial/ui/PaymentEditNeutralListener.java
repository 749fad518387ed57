/*
 * Dialog button listener for the payment edit screen with an empty click handler, so pressing its
 * button only lets the dialog close.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentEditNeutralListener implements DialogInterface.OnClickListener
{

	PaymentEditNeutralListener(PaymentEditActivity paymentEditActivity)
    {
    	super();
    	activity = paymentEditActivity;
    }

    final PaymentEditActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    }
}
