/*
 * Switches the sales graph to a bar chart by setting chart type 1, then reloads it without
 * animation.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class ChartBarClickListener implements View.OnClickListener {

	final SalesGraphFragment fragment;

	ChartBarClickListener(SalesGraphFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(View view) {
		fragment.chartType = 1;
		fragment.loadChart(false);
	}
}
