package com.ixnelio.android.mobilebiz.trial.ui.reports;

/**
 * A saved report as the report lists and the home screen show it: its title, type and, when the
 * report shows it, its number of results.
 */
public final class SavedReport {
	final long id;
	final int type;
	final String title;
	final long count;
	final boolean hasSummary;
	final boolean isSystem;

	SavedReport(ReportsFragment fragment, long id, int type, String title, long count, boolean hasSummary,
			boolean isSystem) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.count = count;
		this.hasSummary = hasSummary;
		this.isSystem = isSystem;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return title;
	}

	public int getType() {
		return type;
	}

	public long getCount() {
		return count;
	}

	public boolean isCountShown() {
		return hasSummary;
	}
}
