/*
 * Callback the host activity of SavedReportsFragment must implement; it receives a report id.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

public interface ReportsCallbacks2 {

    public abstract void onReportSelected(long l);
}
