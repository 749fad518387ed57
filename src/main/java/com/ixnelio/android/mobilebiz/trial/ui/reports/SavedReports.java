package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.ArrayList;

/**
 * The saved reports the home screen lists.
 */
public final class SavedReports {
	private SavedReports() {
	}

	/**
	 * Reports marked "show in dashboard" (rpt_dboard), then those on the home-screen list kept in the
	 * rpt_in_dash preference; each once, with its number of results when it shows one.
	 */
	public static ArrayList<SavedReport> listForDashboard(ReportDatabase2 dataStore, CompanySettings settings) {
		ArrayList<SavedReport> reports = new ArrayList<SavedReport>();
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = dataStore.getDashboardReports(settings.getId());
		try {
			while (c.moveToNext()) {
				long id = AppUtils.getLong(c, "_id");
				boolean showCount = AppUtils.getBoolean(c, "rpt_summarycount");
				reports.add(new SavedReport(null, id, AppUtils.getInt(c, "rpt_type"), AppUtils.getString(c, "rpt_title"),
						showCount ? dataStore.getSummaryCount(id, settings.getId()) : 0, showCount,
						AppUtils.getBoolean(c, "issystem")));
				ids.add(id);
			}
		} finally {
			c.close();
		}
		for (DashboardReportItem item : DashboardReportStore.loadDashboardReports(dataStore, settings)) {
			if (!ids.contains(item.id)) {
				reports.add(new SavedReport(null, item.id, item.type, item.name, item.count, item.showCount, false));
				ids.add(item.id);
			}
		}
		return reports;
	}
}
