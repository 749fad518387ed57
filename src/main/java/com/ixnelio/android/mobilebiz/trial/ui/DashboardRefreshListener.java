/*
 * On a dialog click, refreshes the dashboard activity's list directly, without changing any stored
 * setting or session state first.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardRefreshListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardRefreshListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.refreshList();
	}

}
