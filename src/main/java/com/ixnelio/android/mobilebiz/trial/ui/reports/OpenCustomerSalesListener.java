/*
 * Opens the sales-by-customer report for the year in which the top customers fragment's current
 * period starts, passing that year as a string under "year".
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.os.Bundle;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.ui.DateRange;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

final class OpenCustomerSalesListener implements View.OnClickListener {

	final private ReportTopCustomersFragment fragment;

	OpenCustomerSalesListener(ReportTopCustomersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// goal: get year for current sales date range
		DateRange range = new DateRange(fragment.period);

		Date[] dateRange = range.resolveDates();

		Calendar calendar = Calendar.getInstance();
		// Only the start of the resolved range is used, so a period that begins in one year and
		// ends in the next opens the earlier year.
		calendar.setTime(dateRange[0]);

		int year = calendar.get(Calendar.YEAR);

		Bundle b = new Bundle();

		b.putString("year", year + "");

		// -- launch report -- /
		AppUtils.openReport(fragment.getActivity(),
				ReportType.SALES_BY_CUSTOMER, b);

	}
}
