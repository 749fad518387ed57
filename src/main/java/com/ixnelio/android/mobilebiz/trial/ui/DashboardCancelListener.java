/*
 * Dialog click handler kept with a dashboard activity reference; its click body is empty, so
 * pressing runs nothing here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardCancelListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
