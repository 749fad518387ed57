/*
 * Callback pair receiving the new from-year or to-year as an int.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

public interface SelectionCallbacks {
    void onFromYearChanged(int i);

    void onToYearChanged(int i);
}
