/*
 * Handles the refresh button by running the fragment's summary, history and chart loaders again,
 * in that order, with the current year, range and mode.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class SalesHistoryRefreshListener implements View.OnClickListener {

	private final SalesHistoryFragment f;

	/**
	 * @param shf
	 */
	SalesHistoryRefreshListener(SalesHistoryFragment shf) {
		f = shf;
	}

	@Override
	public final void onClick(View v) {
		f.refreshSummary();
		f.reloadHistory();
		f.reloadChart();
	}
}
