package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Shows "Please wait", writes and opens the HTML page, then posts the dismiss.
 */
final class SalesViewReloadTask implements Runnable {

    final SalesViewActivity activity;

    SalesViewReloadTask(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SalesViewActivity.postRefreshTask(activity);
        SalesViewActivity.printAsHtml(activity);
        activity.postDialogTask();
    }
}
