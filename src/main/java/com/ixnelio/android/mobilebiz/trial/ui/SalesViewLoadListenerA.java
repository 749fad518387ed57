/*
 * Runnable that starts the given SalesPdfTask with the activity's transactionId, read when run
 * executes. An AsyncTask can be executed only once, so running this twice with the same task
 * throws.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class SalesViewLoadListenerA implements Runnable {

    private final SalesPdfTask task;

    final SalesViewActivity activity;

    SalesViewLoadListenerA(SalesViewActivity activity, SalesPdfTask task) {
        super();
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void run() {
        task.execute(new Long[] {
            Long.valueOf(activity.transactionId)
        });
    }
}
