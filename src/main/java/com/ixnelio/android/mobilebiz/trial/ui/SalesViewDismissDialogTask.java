/*
 * Runnable that dismisses the activity's managed dialog with id 6, the one SalesViewShowDialogTask
 * shows.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class SalesViewDismissDialogTask implements Runnable {

    final SalesViewActivity activity;

    SalesViewDismissDialogTask(SalesViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.dismissDialog(6);
    }
}
