/*
 * Opens the item profitability saved report for the top items fragment's period, using a filter
 * built from the profitability defaults. The filter limits sales to invoices and cash sales, sorts
 * them by profit and carries the fragment's report columns. It is sent as JSON criteria together
 * with the id of report type 4.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Intent;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class TopItemsProfitabilityListener implements View.OnClickListener {

	final ReportTopItemsFragment fragment;

	/**
	 * @param reportTopitemsfragment
	 */
	TopItemsProfitabilityListener(
			ReportTopItemsFragment reportTopitemsfragment) {
		this.fragment = reportTopitemsfragment;
	}

	// opens the item profitability report for the fragment's period
	@Override
	public final void onClick(View v) {

		// Joined with commas from the report columns for the listed ids in that order; this list
		// is set on the filter after columnsRpt.
		String columns = AppUtils
				.join(fragment.dataStore.getReportColumns(fragment.repository
						.getId(), new int[] { 6, 5, 4, 2, 10, 12, 11 }),
						",");

		String columnsRpt = "item,qty,taxamt,amount,cost,profit";
		// request
		SalesSearchFilter searcher = new SalesSearchFilter(
				AppUtils.itemProfitabilityDefaults());
		searcher.setType("invoice,cashsale");
		// Profit in descending order is applied as the second sort key.
		searcher.setSort2("profit desc");
		searcher.setCols(columnsRpt);
		// set dates
		searcher.setTranDate(fragment.period);
		searcher.setCols(columns);

		// Report type 4 is used both to look up the saved report id and to build the intent, so
		// the two stay paired.
		long id = fragment.dataStore
				.getReportIdByType(fragment.repository.getId(), 4);

		Intent launchReport = AppUtils.savedReportIntent(fragment.getActivity(), 4);
		// target report id
		launchReport.putExtra("id", id);

		// The filter is sent as a JSON string under "criteria", next to the report id under "id".
		launchReport.putExtra("criteria", searcher.toJson());
		fragment.startActivity(launchReport);

	}
};
