/*
 * On a dialog click, calls AppUtils.signOut with the dashboard activity; no state of the activity
 * itself is changed in this class.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class DashboardSignOutListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardSignOutListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.signOut(activity);		
	}

}
