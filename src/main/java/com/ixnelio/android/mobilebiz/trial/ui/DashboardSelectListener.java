/*
 * Passes the clicked value which straight to the dashboard's onSaleTypeClick, so the second list
 * item arrives there as 1.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardSelectListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardSelectListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onSaleTypeClick(which);
	}

}
