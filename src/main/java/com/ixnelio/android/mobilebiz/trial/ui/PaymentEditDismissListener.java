/*
 * Dialog button listener for the payment edit screen whose click does nothing, so pressing the
 * button only closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentEditDismissListener implements DialogInterface.OnClickListener
{

	PaymentEditDismissListener(PaymentEditActivity paymentEditActivity)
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
