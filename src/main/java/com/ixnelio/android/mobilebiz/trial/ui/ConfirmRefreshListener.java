/*
 * On a dialog click, tells the session to reset the dashboard for the current session state's id,
 * then refreshes the dashboard list.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ConfirmRefreshListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	ConfirmRefreshListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.session.resetDashboard(activity.sessionState.getId());
		// Refreshes after the reset so the list shows the reset dashboard.
		activity.refreshList();
	}

}
