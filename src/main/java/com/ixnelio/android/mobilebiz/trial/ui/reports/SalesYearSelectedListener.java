/*
 * Handles a change of the year spinner: it sets the fragment's year and full-year range, reloads
 * the totals and the chart, and then tells the host listener about the new year.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;
import android.widget.AdapterView;

final class SalesYearSelectedListener implements AdapterView.OnItemSelectedListener {

	final SalesHistoryFragment f;

	/**
	 * @param shf
	 */
	SalesYearSelectedListener(SalesHistoryFragment shf) {
		this.f = shf;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// selection value for position
		this.f.year = Integer.valueOf(this.f.yearOptions[position]);

		// automatically set the date range
		this.f.computeYearRange();

		// The range is recomputed before the refresh. An entry that is not numeric throws
		// NumberFormatException before anything is updated.
		this.f.refreshAll();

		this.f.listener.onFromYearChanged(this.f.year);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {

	}
}
