package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Pager of the reports home pages
 * 
 */
public final class ReportsPagerAdapter extends FragmentPagerAdapter {

	final ReportsHomeActivity activity;

	public ReportsPagerAdapter(ReportsHomeActivity c, FragmentManager fm) {
		super(fm);
		this.activity = c;
	}

	/**
	 * The reports list fragment is also kept by the activity
	 */
	@Override
	public final Fragment getItem(int position) {
		Fragment fragment;

		switch (position) {

		case 0:
			fragment = new HomeDashboardFragment();
			break;
		case 1:
			fragment = new SummaryReportsFragment();
			break;
		case 2:
			// Page 2 also updates the activity's reference whenever the pager creates it.
			this.activity.resultHandler = new ReportsFragment();
			fragment = this.activity.resultHandler;
			break;

		default:
			fragment = null;
		}

		return fragment;

	}

	@Override
	public final int getCount() {
		// Must match the positions handled in getItem and getPageTitle.
		return 3;
	}

	/**
	 * @param position
	 *            The position of the title requested
	 * @return A title for the requested page
	 */
	@Override
	public final CharSequence getPageTitle(int position) {

		final String title;
		switch (position) {
		case 0:
			title = activity
					.getString(R.string.title_activity_reports_section1)
					.toUpperCase();
			break;
		case 1:
			title = activity
					.getString(R.string.title_activity_reports_section2)
					.toUpperCase();
			break;
		case 2:
			title = activity
					.getString(R.string.title_activity_reports_section3)
					.toUpperCase();
			break;

		default:
			title = null;
			break;
		}

		return title;
	}

	/**
	 * Always {@link #POSITION_NONE}, so pages are recreated when the data set
	 * changes.
	 */
	@Override
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
