package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

/**
 * Listens for horizontal sub page changed callbacks
 */
final class ReportsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final ActionBar actionBar;

	final ReportsHomeActivity activity;

	/**
	 * @param actionBar
	 */
	ReportsPageChangeListener(ReportsHomeActivity p, ActionBar actionBar) {
		this.activity = p;
		this.actionBar = actionBar;

	}

	@Override
	public final void onPageSelected(int position) {
		// select the corresponding tab
		this.actionBar.setSelectedNavigationItem(position);

	}

}
