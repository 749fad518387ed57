/*
 * Dialog click handler holding the dashboard activity; its onClick body is empty, so a press runs
 * no code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardLaterListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardLaterListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
