package com.ixnelio.android.mobilebiz.trial.ui.reports;

/**
 * A report the user keeps on the home screen (the "rpt_in_dash" preference).
 */
public final class DashboardReportItem {
	final long id;
	final int type;
	final String name;
	final boolean showCount;
	final long count;

	DashboardReportItem(long id, int type, String name, boolean showCount, long count) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.showCount = showCount;
		this.count = count;
	}
}
