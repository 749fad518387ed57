package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Starts the PDF task, made for the payment selected in the context menu.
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
    	task.execute();
    }
}
