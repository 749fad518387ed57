/*
 * Dialog button listener for the payments screen with an empty click handler, so its button only
 * closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PaymentsNeutralListener implements DialogInterface.OnClickListener
{

	PaymentsNeutralListener(PaymentsActivity paymentsActivity)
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
