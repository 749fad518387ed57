/*
 * Switches the sales graph to a line chart by setting chart type 2, then reloads it without
 * animation.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class ChartLineClickListener implements View.OnClickListener {

	final SalesGraphFragment fragment;

	ChartLineClickListener(SalesGraphFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(View view) {
		fragment.chartType = 2;
		fragment.loadChart(false);
	}
}
