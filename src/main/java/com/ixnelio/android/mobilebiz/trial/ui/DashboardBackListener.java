/*
 * Dialog click handler bound to the dashboard activity whose click method is empty, so the press
 * runs no code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardBackListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardBackListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
