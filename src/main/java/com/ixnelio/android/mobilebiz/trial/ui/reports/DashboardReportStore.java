package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public final class DashboardReportStore {

	/**
	 * Returns the ids of the company's reports as a JSON array string
	 * 
	 * @param isExport
	 *            : true for all reports, false for those matching the
	 *            default report filter
	 */
	private static String loadDashboardIds(ReportDatabase2 dataSource,
			long companyId, boolean isExport) {

		// Report type 8 is the default dashboard content when no preference is stored.
		long[] defaultDashBoardReports = { 8 };
		Cursor c;
		if (isExport) {
			c = dataSource.queryReports(companyId, null);

		} else {
			c = dataSource.queryReports(companyId,
					defaultDashBoardReports);
		}

		JSONArray jsonDashIds = new JSONArray();
		// Ids are stored as strings, and lookups elsewhere compare them as strings.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			jsonDashIds.put(AppUtils.getString(c, "_id"));
		}
		c.close();

		return jsonDashIds.toString();
	}

	public static ArrayList<DashboardReportItem> loadDashboardReports(
			ReportDatabase2 dataSource, CompanySettings repository) {

		// pick user dashboard report preferences
		repository = dataSource
				.getSettings(repository.getId());

		ArrayList<DashboardReportItem> reports = new ArrayList<DashboardReportItem>();
		ArrayList<String> dashboardReports = new ArrayList<String>();

		try {
			// stored ids, or the default ids when none are stored
			JSONArray jsonDashReports = readDashboardIds(
					repository,
					loadDashboardIds(
							dataSource, repository
									.getId(), false));

			for (int i = 0; i < jsonDashReports.length(); i++) {
				dashboardReports.add(jsonDashReports.getString(i));
			}

			// The resolved list is written back, so the defaults become a stored preference on
			// first load.
			ReportPrefs.saveUserPref(dataSource, repository,
					"rpt_in_dash",
					jsonDashReports.toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Cursor c = dataSource.queryReportsByIds(repository
				.getId(), dashboardReports);
		// An empty cursor leaves reports empty but still gets closed below.
		boolean match = c.moveToFirst();
		if (match) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);

				long id = AppUtils.getLong(c, "_id");
				String name = AppUtils.getString(c,
						"rpt_title");
				int type = AppUtils.getInt(c,
						"rpt_type");
				DashboardReportItem count = new DashboardReportItem(
						id,
						type,
						name,
						AppUtils.getBoolean(c,
								"rpt_summarycount"),
						AppUtils.getBoolean(c,
								"rpt_summarycount") ? dataSource
								.getSummaryCount(id, repository.getId())
								: 0);
				reports.add(count);
			}
		}
		c.close();

		return reports;
	}

	/**
	 * Returns report preference ids
	 * */
	private static JSONArray readDashboardIds(
			CompanySettings repository, String defaultIds) {

		// get active / default ids
		String userDefReportsIds = ReportPrefs.getUserPref(repository,
				"rpt_in_dash", defaultIds);

		// guard for empty collection
		if (AppUtils.isEmpty(userDefReportsIds))
			userDefReportsIds = "[]";
		JSONArray jsonDashReports;

		try {

			jsonDashReports = new JSONArray(userDefReportsIds);

		} catch (JSONException e2) {
			e2.printStackTrace();
			jsonDashReports = new JSONArray();
		}

		return jsonDashReports;
	}

	/**
	 * Adds the report with specified id to the user dashboard, or removes it
	 * when setDashContent is false
	 */
	public static void setDashboardReport(ReportDatabase2 dataSource,
			CompanySettings session, long reportId, boolean setDashContent) {
		try {

			// Null default: with no stored preference, the list starts empty rather than from
			// defaults.
			JSONArray jsonDashReports = readDashboardIds(session, null);
			// dashboard list without the report
			JSONArray modifiedDashoardList = new JSONArray();
			boolean isOnDashboard = false;

			for (int i = 0; i < jsonDashReports.length(); i++) {

				String otherId = jsonDashReports.getString(i);
				if ((reportId + "").equals(otherId)) {
					isOnDashboard = true;
				} else {
					modifiedDashoardList.put(otherId);
				}
			}

			if (setDashContent) {
				// add item to dashboard report list
				if (!isOnDashboard) {
					// The id is added as a long, so it may be serialized unquoted while existing
					// ids stay strings.
					jsonDashReports.put(reportId);
					ReportPrefs.saveUserPref(
							dataSource, session,
							"rpt_in_dash",
							jsonDashReports.toString());
				}
			} else {
				// remove item from dashboard list
				if (isOnDashboard) {
					ReportPrefs
							.saveUserPref(
									dataSource,
									session,
									"rpt_in_dash",
									modifiedDashoardList.toString());
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Toggles the report with specified id on the user dashboard
	 * 
	 * @return false if it was already on the dashboard else true
	 */
	public static boolean toggleDashboardReport(Context context,
			ReportDatabase2 dataSource, CompanySettings repository,
			long reportId) {
		boolean isOnDashboard = false;
		try {

			JSONArray jsonDashReports = readDashboardIds(
					repository, null);
			// dashboard list without the report
			JSONArray modifiedDashoardList = new JSONArray();

			for (int i = 0; i < jsonDashReports.length(); i++) {

				String otherId = jsonDashReports.getString(i);
				if ((reportId + "").equals(otherId)) {
					isOnDashboard = true;
				} else {
					modifiedDashoardList.put(otherId);
				}
			}

			// add item to dashboard report list
			if (!isOnDashboard) {
				setDashboardReport(dataSource,
						repository, reportId, true);

			} else {
				// remove the id from list
				setDashboardReport(dataSource,
						repository, reportId, false);

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// reverse semantic return: return state not success
		return !isOnDashboard;
	}

	/** stores the ids of all the company's reports as the dashboard list */
	public static boolean saveDashboardIds(ReportDatabase2 dataSource,
			CompanySettings repository) {

		String officialSummarylist = loadDashboardIds(
				dataSource, repository
						.getId(), true);

		return ReportPrefs.saveUserPref(dataSource, repository,
				"rpt_in_dash",
				officialSummarylist);
	}
}
