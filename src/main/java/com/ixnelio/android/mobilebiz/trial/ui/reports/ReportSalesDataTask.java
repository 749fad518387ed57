/*
 * Runs the database queries for one sales report in the background and renders the result into the
 * activity's web view. doInBackground picks a branch by the activity's salesType and fills up to
 * four cursors from the session. It returns them ordered as rows, cursor3, cursor2, cursor4, so
 * renderers get the totals query at index 1. onPostExecute passes that array to the matching
 * render method, closes the progress dialog opened in onPreExecute, and loads the HTML.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ReportSalesDataTask extends AsyncTask<Void, Void, Cursor[]> {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	final ReportSalesActivity activity;

	public ReportSalesDataTask(ReportSalesActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each salesType branch sets its own cursors; a type matching no branch returns four nulls.
	 * Slots a branch leaves unset stay null, and renderers must accept that.
	 */
	@Override
	protected Cursor[] doInBackground(Void... params) {

		Cursor cursor1 = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		Cursor cursor4 = null;

		// Default status list for most branches; customer_aging and profit_loss build their own.
		String statusCodePlaceHolders = AppUtils.join(activity.session.getStatusNames(
				activity.sessionState.getAccountId(), new int[] { 6, 5, 4, 10, 12, 11, 2 }),
				",");

		// Both types run the same four yearly queries and differ only in rendering.
		if (activity.salesType.equals("sales_by_year")
				|| activity.salesType.equals("number_of_sales")) {

			cursor1 = activity.session.getYearlySales(activity.sessionState.getAccountId(),
					statusCodePlaceHolders);
			cursor2 = activity.session.getYearlySalesCount(activity.sessionState.getAccountId(),
					statusCodePlaceHolders);
			cursor3 = activity.session.getYearlyTotals(activity.sessionState.getAccountId(),
					statusCodePlaceHolders);
			cursor4 = activity.session.getYearlySummary(activity.sessionState.getAccountId(),
					statusCodePlaceHolders);

		}

		if (activity.salesType.equals("sales_by_quarter")) {

			cursor1 = activity.session.getQuarterlySales(activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);
			cursor2 = activity.session.getQuarterlySalesCount(activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);
			cursor3 = activity.session.getQuarterlyTotals(activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);
			cursor4 = activity.session.getQuarterlySummary(activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);

		}

		if (activity.salesType.equals("sales_by_month")) {

			// The quarter is read from the launching intent's extras under the same "quarter" key
			// that ReportSalesJsBridge.openSalesByMonth fills; the extras must not be null.
			Bundle extras = activity.getIntent().getExtras();
			String quarter = extras.getString("quarter");

			cursor1 = activity.session.getMonthlySales(quarter, activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);
			cursor2 = activity.session.getMonthlySalesCount(quarter, activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);
			cursor3 = activity.session.getMonthlyTotals(quarter, activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);
			cursor4 = activity.session.getMonthlySummary(quarter, activity.year,
					activity.sessionState.getAccountId(), statusCodePlaceHolders);

		}

		if (activity.salesType.equals("customer_aging")) {

			// Aging uses a narrower set of four status codes instead of the default list.
			statusCodePlaceHolders = AppUtils.join(
					activity.session.getStatusNames(activity.sessionState.getAccountId(), new int[] { 5, 4, 12, 11 }),
					",");

			SalesSearchFilter salesSearchFilter = new SalesSearchFilter();
			salesSearchFilter.setSort1(activity.sortInfo);
			salesSearchFilter.setSort2("");
			salesSearchFilter.setStatus(statusCodePlaceHolders);

			cursor1 = activity.session.getCustomerAging(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor2 = activity.session.getCustomerAgingCount(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor3 = activity.session.getCustomerAgingTotals(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor4 = activity.session.getCustomerAgingSummary(activity.sessionState.getAccountId(),
					salesSearchFilter);

		}

		if (activity.salesType.equals("sales_by_customer")) {

			SalesSearchFilter salesSearchFilter = new SalesSearchFilter();
			salesSearchFilter.setTranDate(activity.getDateSpec());
			salesSearchFilter.setSort1(activity.sortInfo);
			salesSearchFilter.setSort2("");
			salesSearchFilter.setStatus(statusCodePlaceHolders);
			salesSearchFilter.setType("invoice,cashsale");

			cursor1 = activity.session.getSalesByCustomer(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor2 = activity.session.getSalesByCustomerCount(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor3 = activity.session.getSalesByCustomerTotals(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor4 = activity.session.getSalesByCustomerSummary(activity.sessionState.getAccountId(),
					salesSearchFilter);

		}

		if (activity.salesType.equals("sales_by_item")) {

			SalesSearchFilter salesSearchFilter = new SalesSearchFilter();
			salesSearchFilter.setTranDate(activity.getDateSpec());
			salesSearchFilter.setSort1(activity.sortInfo);
			salesSearchFilter.setSort2("");
			salesSearchFilter.setStatus(statusCodePlaceHolders);
			salesSearchFilter.setType("invoice,cashsale");

			cursor1 = activity.session.getSalesByItem(activity.sessionState.getAccountId(),
					salesSearchFilter);
			// The item report has no count or summary query, so those slots are null.
			cursor2 = null;
			cursor3 = activity.session.getSalesByItemTotals(activity.sessionState.getAccountId(),
					salesSearchFilter);
			cursor4 = null;

		}

		if (activity.salesType.equals("sales_journal")) {

			// The journal filters by the register's default statuses rather than
			// statusCodePlaceHolders.
			String salesStatus = AppUtils.salesRegisterDefaults();
			SalesSearchFilter salesSearchFilter = new SalesSearchFilter(
					salesStatus);

			salesSearchFilter.setType("invoice,cashsale");

			String dateSpec = activity.getDateSpec();

			// A dateColumn of "duedate", in any case, filters on due date; anything else, null
			// included, filters on transaction date.
			if ("duedate".equalsIgnoreCase(activity.dateColumn)) {
				salesSearchFilter.setDueDate(dateSpec);
			} else {
				salesSearchFilter.setTranDate(dateSpec);
			}

			if (AppUtils.isNotEmpty(activity.customer)) {
				salesSearchFilter.setCustomer(activity.customer);
			}

			// Unlike the other branches, sorting is applied only when sortInfo is set.
			if (activity.sortInfo != null) {
				salesSearchFilter.setSort1(activity.sortInfo);
				salesSearchFilter.setSort2("");
			}

			cursor1 = activity.session.getSalesJournal(salesSearchFilter,
					activity.sessionState.getAccountId());
			cursor3 = activity.session.getSalesJournalTotals(salesSearchFilter,
					activity.sessionState.getAccountId());

			cursor2 = null;
			cursor4 = null;

		}

		if (activity.salesType.equals("profit_loss")) {

			statusCodePlaceHolders = AppUtils.join(
					activity.session.getStatusNames(activity.sessionState.getAccountId(), new int[] { 6, 5, 4, 10, 12, 11, 2 }),
					",");

			SalesSearchFilter salesSearchFilter = new SalesSearchFilter();
			salesSearchFilter.setTranDate(activity.getDateSpec());
			salesSearchFilter.setStatus(statusCodePlaceHolders);
			salesSearchFilter.setType("invoice,cashsale");

			cursor1 = null;
			cursor2 = null;
			// The same query with true and with false fills two slots; after the reorder they
			// reach the renderer at indexes 1 and 3.
			cursor3 = activity.session.getProfitLoss(activity.sessionState.getAccountId(),
					salesSearchFilter, true);
			cursor4 = activity.session.getProfitLoss(activity.sessionState.getAccountId(),
					salesSearchFilter, false);

		}

		// The second and third cursors are handed over in swapped order
		return new Cursor[] { cursor1, cursor3, cursor2, cursor4 };

	}

	/**
	 * Picks the renderer by salesType; a type with no branch here, such as number_of_sales, loads
	 * an empty string.
	 */
	@Override
	protected void onPostExecute(Cursor[] cursors) {
		
		String htmlTemplate = "";

		if (activity.salesType.equals("sales_by_year")) {
			htmlTemplate = activity.renderSalesByYear(cursors);
		}

		if (activity.salesType.equals("sales_by_quarter")) {
			htmlTemplate = activity.renderSalesByQuarter(cursors);
		}

		if (activity.salesType.equals("sales_by_month")) {
			htmlTemplate = activity.renderSalesByMonth(cursors);
		}

		if (activity.salesType.equals("sales_journal")) {
			htmlTemplate = activity.renderSalesJournal(cursors);
		}

		if (activity.salesType.equals("customer_aging")) {
			htmlTemplate = activity.renderCustomerAging(cursors);
		}

		if (activity.salesType.equals("sales_by_customer")) {
			htmlTemplate = activity.renderSalesByCustomer(cursors);
		}

		if (activity.salesType.equals("sales_by_item")) {
			htmlTemplate = activity.renderSalesByItem(cursors);
		}
		
		if (activity.salesType.equals("profit_loss")) {
			htmlTemplate = activity.renderProfitLoss(cursors);
		}

		// Any exception from dismissing the dialog is swallowed, so the report still loads.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {

		}
		
		// The asset base URL lets the HTML refer to relative files under templates/reports.
		activity.reportView.loadDataWithBaseURL("file:///android_asset/templates/reports/", htmlTemplate, "text/html", "UTF-8", null);

	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and cancelable; cancelling only closes the dialog, and the queries keep
		// running.
		progressDialog = ProgressDialog.show(activity, null, "Please wait..",
				true, true);
	}
}
