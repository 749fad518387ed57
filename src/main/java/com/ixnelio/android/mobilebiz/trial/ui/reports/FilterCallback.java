/*
 * Receives the date period value and maximum-count text chosen in the top customers filter.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

public interface FilterCallback {

	void onFilterApplied(String dateOption, String maxNumberStr);
}
