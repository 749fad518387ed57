package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Starts the PDF task for the payment selected when this runs, not when it was created.
 */
final class PaymentsExecuteTaskRunnable implements Runnable
{

	private final PaymentsPdfTask task;

	PaymentsExecuteTaskRunnable(PaymentsActivity paymentsActivity, final PaymentsPdfTask task)
    {
    	super();
    	activity = paymentsActivity;
		this.task = task;
    }

    final PaymentsActivity activity;

    @Override
	public void run()
    {
    	task.execute(new Long[] {
            Long.valueOf(activity.selectedPaymentId)
        });
    }
}
