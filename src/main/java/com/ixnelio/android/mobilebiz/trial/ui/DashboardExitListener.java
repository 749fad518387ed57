/*
 * Dashboard dialog click handler holding the activity; its onClick does nothing, so the press runs
 * no code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardExitListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardExitListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
