/*
 * Opens the dashboard's managed dialog with id 15 through Activity.showDialog whenever the
 * attached view is clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class DashboardOpenDialog15Listener implements android.view.View.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardOpenDialog15Listener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(15);
	}

}
