/*
 * Implemented by the hosting activity to receive a chosen report's id.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

public interface ReportsCallbacks {
    void onReportSelected(long l);
}
