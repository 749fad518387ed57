/*
 * Runnable that checks connectivity and, only when online, starts a StatementPdfTask with the
 * refresh flag; offline it shows a message and nothing else.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class StatementPdfStarter implements Runnable {
    final StatementRefreshRunnable parent;
    private final boolean refresh;

    StatementPdfStarter(StatementRefreshRunnable parent, boolean refresh) {
        this.parent = parent;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        if (!AppUtils.isNetworkAvailable(this.parent.activity)) {
            AppUtils.showMessage(this.parent.activity, "Internet connection is required.");
        } else {
            // A new task is made each run because an AsyncTask instance can execute only once.
            new StatementPdfTask(this.parent.activity, this.refresh).execute(new Void[0]);
        }
    }
}
