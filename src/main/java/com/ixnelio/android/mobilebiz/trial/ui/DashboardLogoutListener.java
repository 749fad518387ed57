/*
 * On a dialog click, saves the dev_email setting as null through AppUtils.saveSetting with the
 * dashboard activity as context and false as its flag argument.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class DashboardLogoutListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardLogoutListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.saveSetting(activity, false, "dev_email", null);
	}

}
