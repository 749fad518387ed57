/*
 * Runnable that prints one payment between showing and dismissing the payments screen's progress
 * dialog, all through static helpers on PaymentsActivity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class PaymentsReloadRunnable implements Runnable
{

	private final long recordId;

	PaymentsReloadRunnable(PaymentsActivity paymentsActivity, final long recordId)
    {
    	super();
    	activity = paymentsActivity;
		this.recordId = recordId;
    }

    final PaymentsActivity activity;

    @Override
	public void run()
    {
        // The show request comes before the print and the dismiss after it, so the dialog spans
        // the whole print call.
        PaymentsActivity.postShowDialogTask(activity);
        PaymentsActivity.printPayment(activity, recordId);
        PaymentsActivity.postDismissDialogTask(activity);
    }
}
