/*
 * Runnable that shows the activity's managed dialog with id 6, which SalesViewDismissDialogTask
 * later closes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class SalesViewShowDialogTask implements Runnable {

    final SalesViewActivity activity;

    SalesViewShowDialogTask(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showDialog(6);
    }
}
