/*
 * Sends the chosen index with dialog id 8 to onDateRangeSelected, then dismisses the dialog;
 * choosing item 1 calls onDateRangeSelected(1, 8).
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardSetOption8Listener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardSetOption8Listener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDateRangeSelected(which, 8);
		dialog.dismiss();
	}

}
