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
        SalesViewActivity.access$1600(activity);
        SalesViewActivity.access$1700(activity);
        activity.postDialogTask();
    }
}
