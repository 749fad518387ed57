/*
 * Reloads the sales graph with animation whenever the report spinner's selection changes;
 * loadChart reads the new selection itself, and clearing the selection does nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;
import android.widget.AdapterView;

final class ChartTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final SalesGraphFragment fragment;

	ChartTypeSelectedListener(SalesGraphFragment f) {
		fragment = f;
	}

	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		fragment.loadChart(true);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {}
}
