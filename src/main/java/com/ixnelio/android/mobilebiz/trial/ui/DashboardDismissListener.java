/*
 * Dialog click handler for the dashboard activity; onClick has an empty body, so a click runs no
 * code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardDismissListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardDismissListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
