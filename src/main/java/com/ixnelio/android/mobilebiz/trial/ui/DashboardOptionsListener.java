/*
 * Handles a three-choice dashboard options list by index. Choice 0 shows the dashboard report,
 * choice 1 stores an empty list as the rpt_in_dash user preference, and choice 2 saves dashboard
 * ids through the report store; any other index does nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixnelio.android.mobilebiz.trial.ui.reports.DashboardReportStore;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportPrefs;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

final class DashboardOptionsListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardOptionsListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			AppUtils.showReport(activity, ReportType.DASHBOARD, null);
			break;
		case 1:
		{
			DashboardActivity dashboardactivity = activity;
			ReportDatabase2 database = activity.session;
			SharedPreferences preferences = activity.preferences;
			// Only a true result reloads sessionState by its id, so later reads see the stored
			// value; on false the old state is kept.
			if (ReportPrefs.saveUserPref(database, activity.sessionState, "rpt_in_dash", "[]"))
			{
				activity.sessionState = activity.session.getSettings(activity.sessionState.getId());
			}
			// Refreshes whether or not the save succeeded.
			activity.refreshList();
			break;
		}
		case 2:
		{
			DashboardActivity dashboardactivity = activity;
			ReportDatabase2 database = activity.session;
			SharedPreferences preferences = activity.preferences;
			// Same pattern as choice 1: reload settings only when the save reports true.
			if (DashboardReportStore.saveDashboardIds(database, activity.sessionState))
				activity.sessionState = activity.session.getSettings(activity.sessionState.getId());
			activity.refreshList();
			break;
		}
		default:
			break;
		}
	}

}
