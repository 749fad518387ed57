/*
 * Forwards a dialog click to the dashboard's onAddLinkClick, passing the clicked value which
 * through unchanged, e.g. the first item gives 0.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardHandleDListener implements android.content.DialogInterface.OnClickListener {

	final DashboardActivity activity;
	
	DashboardHandleDListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onAddLinkClick(which);
	}

}
