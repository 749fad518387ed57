/*
 * Runnable that opens dialog 5 of the payments screen, so the call can be handed on wherever a
 * Runnable is expected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class PaymentsShowDialogRunnable implements Runnable
{

	PaymentsShowDialogRunnable(PaymentsActivity paymentsActivity)
    {
    	super();
    	activity = paymentsActivity;
    }

    final PaymentsActivity activity;

    @Override
	public void run()
    {
        activity.showDialog(5);
    }
}
