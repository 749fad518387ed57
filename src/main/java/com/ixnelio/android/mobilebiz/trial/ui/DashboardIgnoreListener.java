/*
 * Dashboard dialog click handler with an empty onClick; pressing it runs no code in this class at
 * all.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardIgnoreListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardIgnoreListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
