/*
 * Dialog listener that sends the payment email through PaymentsActivity.sendPaymentEmail,
 * whichever button or row was clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentsRefreshListener implements DialogInterface.OnClickListener
{

	PaymentsRefreshListener(PaymentsActivity paymentsActivity)
    {
    	super();
    	activity = paymentsActivity;
    }

    final PaymentsActivity activity;

    @Override
	public void onClick(DialogInterface dialog, int which)
    {
        PaymentsActivity.sendPaymentEmail(activity);
    }
}
