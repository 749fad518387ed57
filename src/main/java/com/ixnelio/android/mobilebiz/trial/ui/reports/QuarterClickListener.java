/*
 * Click handler for a quarter view that asks the renderer's fragment to open the months of its
 * stored quarter.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class QuarterClickListener implements View.OnClickListener {
	
	/**
	 * One-based quarter number, as passed by renderQuarter after its increment.
	 */
	private final int quarter;
	
	final QuarterReportRenderer renderer;

	QuarterClickListener(QuarterReportRenderer renderer, int quarter) {
		this.renderer = renderer;
		this.quarter = quarter;
	}

	@Override
	public void onClick(View v) {
		renderer.fragment.openMonthsOfQuarter(quarter);
	}

}
