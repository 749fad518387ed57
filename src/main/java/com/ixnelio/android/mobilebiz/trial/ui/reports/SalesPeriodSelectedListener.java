/*
 * Handles a change of the period spinner: it resolves the chosen period code into start and end
 * dates on the fragment and then refreshes the totals and the chart.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;
import android.widget.AdapterView;

import com.ixnelio.android.mobilebiz.trial.ui.DateRange;

import java.util.Date;

final class SalesPeriodSelectedListener implements AdapterView.OnItemSelectedListener {

	final SalesHistoryFragment f;

	/**
	 * @param shf
	 */
	SalesPeriodSelectedListener(SalesHistoryFragment shf) {
		this.f = shf;
	}

	@Override
	public final void onItemSelected(AdapterView<?> p, View v, int position, long id) {
		// period code of the selected option
		String periodSelection = (String) this.f.periodValues.get(position);

		// The position indexes periodValues, which follows the adapter's label order, and the
		// dates are stored before refreshAll so that the loaders see the new period.
		DateRange r = new DateRange(periodSelection);

		Date[] dates = r.resolveDates();
		this.f.rangeStart = dates[0];
		this.f.rangeEnd = dates[1];

		this.f.refreshAll();

	}

	/**
	 * Clearing the selection leaves the previous range and results in place.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> p1) {

	}

}
