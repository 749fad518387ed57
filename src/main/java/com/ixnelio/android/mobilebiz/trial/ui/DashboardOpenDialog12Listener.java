/*
 * Opens the dashboard's managed dialog with id 12 through Activity.showDialog whenever the
 * attached view is clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class DashboardOpenDialog12Listener implements android.view.View.OnClickListener {

	final DashboardActivity activity;

	DashboardOpenDialog12Listener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(12);
	}

}
