package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixnelio.android.mobilebiz.trial.ui.reports.DashboardReportStore;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportPrefs;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportsHomeActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Handles the dashboard options list; which is the row index, 0 to 2.
 */
final class DashboardOptionsListener implements android.content.DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	
	DashboardOptionsListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			AppUtils.openActivity(activity, ReportsHomeActivity.DASHBOARD_MODE);
			break;
		case 1:
		{
			DashboardActivity dashboardactivity = activity;
			ReportDatabase2 database = activity.db;
			SharedPreferences preferences = activity.prefs;
			// The dashboard is reloaded only when the delete reports success, otherwise the old
			// object is kept.
			if (DashboardReportStore.delete(database, activity.dashboard, "rpt_in_dash", "[]"))
			{
				activity.dashboard = activity.db.loadReport(activity.dashboard.getId());
			}
			// Runs in both outcomes so the view matches whatever state is current.
			activity.updateDashboard();
			break;
		}
		case 2:
		{
			DashboardActivity dashboardactivity = activity;
			ReportDatabase2 database = activity.db;
			SharedPreferences preferences = activity.prefs;
			// After a successful save the dashboard is loaded again by id so later edits start
			// from stored data.
			if (ReportPrefs.save(database, activity.dashboard))
				activity.dashboard = activity.db.loadReport(activity.dashboard.getId());
			activity.updateDashboard();
			break;
		}
		default:
			break;
		}
	}

}
