/*
 * Dialog button listener for the payments screen whose click does nothing, so the button only lets
 * the dialog close.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentsNoopListener2 implements DialogInterface.OnClickListener
{

	PaymentsNoopListener2(PaymentsActivity paymentsActivity)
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
