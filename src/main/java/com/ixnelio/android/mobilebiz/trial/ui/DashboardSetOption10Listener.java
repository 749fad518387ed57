/*
 * Sends the chosen index with dialog id 10 to onDateRangeSelected, then dismisses the dialog;
 * choosing item 2 calls onDateRangeSelected(2, 10).
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardSetOption10Listener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardSetOption10Listener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDateRangeSelected(which, 10);
		dialog.dismiss();
	}

}
