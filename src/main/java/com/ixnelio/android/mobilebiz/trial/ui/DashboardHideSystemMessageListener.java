/*
 * Writes false for the system.message key in the dashboard's preferences, committing it
 * synchronously before the menu is touched.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardHideSystemMessageListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardHideSystemMessageListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.preferences.edit().putBoolean("system.message", false).commit();
		// Asks for the options menu to be rebuilt so it reflects the cleared flag.
		activity.invalidateOptionsMenu();
	}

}
