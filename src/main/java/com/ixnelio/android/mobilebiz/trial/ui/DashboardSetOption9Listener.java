/*
 * Sends the chosen index with dialog id 9 to onDateRangeSelected, then dismisses the dialog;
 * choosing item 3 calls onDateRangeSelected(3, 9).
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardSetOption9Listener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardSetOption9Listener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDateRangeSelected(which, 9);
		dialog.dismiss();
	}

}
