/*
 * Dashboard dialog click handler whose onClick is empty; the button press triggers no code in this
 * class at all.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardCloseListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardCloseListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
