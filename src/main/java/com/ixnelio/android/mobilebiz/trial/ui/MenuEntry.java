/*
 * Holds one dashboard menu row: title, subtitle, position and key, set by the constructor and read
 * as package-private fields.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

public final class MenuEntry {
	
	final DashboardActivity activity;
	
	public MenuEntry(DashboardActivity dashboardactivity, String title, int pos, String subtitle, String key) {
		activity = dashboardactivity;
		this.title = title;
		this.subtitle = subtitle;
		position = pos;
		this.key = key;
	}

	int position;
	String title;
	String subtitle;
	String key;

}
