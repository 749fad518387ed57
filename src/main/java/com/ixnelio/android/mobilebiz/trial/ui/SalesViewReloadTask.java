package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Runs the two reload steps in order, then posts the dialog task.
 */
final class SalesViewReloadTask implements Runnable {

    final SalesViewActivity activity;

    SalesViewReloadTask(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        android.os.Looper.prepare();
        SalesViewActivity.printAsHtml(activity);
        activity.postDialogTask();
    }
}
