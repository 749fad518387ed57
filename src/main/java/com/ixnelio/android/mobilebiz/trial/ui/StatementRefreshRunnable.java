/*
 * Runnable that posts a StatementPdfStarter, carrying the refresh flag, to the activity's
 * uiHandler, so the connectivity check and task start run on that handler's thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class StatementRefreshRunnable implements Runnable {
    final CustomerStatementActivity activity;
    private final boolean refresh;

    StatementRefreshRunnable(CustomerStatementActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        this.activity.uiHandler.post(new StatementPdfStarter(this, this.refresh));
    }
}
