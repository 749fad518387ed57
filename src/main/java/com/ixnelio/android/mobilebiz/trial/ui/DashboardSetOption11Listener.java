/*
 * Sends the chosen index with dialog id 11 to onDateRangeSelected, then dismisses the dialog;
 * choosing item 0 calls onDateRangeSelected(0, 11).
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardSetOption11Listener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardSetOption11Listener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDateRangeSelected(which, 11);
		dialog.dismiss();
	}

}
