/*
 * Forwards a dialog click to the dashboard's onCustomizeLinkClick, passing which through
 * unchanged, so the second list item arrives as 1.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardHandleEListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;

	DashboardHandleEListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onCustomizeLinkClick(which);
	}

}
