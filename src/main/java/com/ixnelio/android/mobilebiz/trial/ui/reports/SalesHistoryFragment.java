/*
 * Shows sales totals and a sales chart that is monthly for a chosen year or daily for a chosen
 * period. The menu items and the spinner and refresh listeners first set the shared fields mode,
 * year, rangeStart and rangeEnd, and then call refreshSummary, reloadHistory and reloadChart,
 * which start background tasks. The host activity must implement SelectionCallbacks and is told
 * when the mode or year changes. The static helpers fill the totals views from a map and open the
 * monthly sales report or the sales register for the current selection.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.ui.DateRange;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Sales history report: sales totals for the selected period and a daily or
 * monthly sales chart.
 */
public class SalesHistoryFragment extends BaseFragment {

	// temporary holders of search metadata
	Date rangeEnd, rangeStart;
	/**
	 * Year for the monthly chart and the sales-by-month report; onCreate starts it at the current
	 * year.
	 */
	int year;

	public static int MODE_DAILY = 1, MODE_MONTHLY = 2;

	/**
	 * Chart mode starts monthly; reloadChart only acts on MODE_DAILY or MODE_MONTHLY.
	 */
	int mode = MODE_MONTHLY;

	/**
	 * Holds the no-op listener until onAttach replaces it with the host activity.
	 */
	SelectionCallbacks listener;
	private static SelectionCallbacks DEFAULT_LISTENER = new NoOpReportModeListener();

	/**
	 * Period codes, kept at the same index as their labels, so a spinner position selects the code
	 * for the label shown.
	 */
	ArrayList<String> periodValues;
	private ArrayList<String> periodLabels;

	Spinner daysSpinner;
	Spinner yearSpinner;
	/**
	 * Year strings indexed by year spinner position; SalesYearSelectedListener parses the selected
	 * entry as an integer.
	 */
	String[] yearOptions;

	TextView totalSalesView;
	TextView averageTotalView;
	TextView averageDayView;
	TextView maxSalesView;
	TextView countSalesView;
	private LinearLayout totalsBlock;

	public SalesHistoryFragment() {
		listener = DEFAULT_LISTENER;
	}

	/**
	 * Convenience method for refreshing both History and Chart entities
	 */
	final protected void refreshAll() {
		// reloadChart reads year, mode and the range fields at call time, so callers set those
		// before calling this.
		reloadHistory();
		reloadChart();
	}

	/**
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Any host that does not implement SelectionCallbacks fails here with an exception.
		if (activity instanceof SelectionCallbacks)
			listener = (SelectionCallbacks) activity;
		else
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called for the fragment.
		setHasOptionsMenu(true);

		// default interval is current calendar year
		year = Calendar.getInstance().get(Calendar.YEAR);
		// Sets rangeStart and rangeEnd to the first and last day of year.
		computeYearRange();

		periodLabels = new ArrayList<String>();
		periodValues = new ArrayList<String>();

		// populate report period options from resources
		String[] periodOptions = this.getResources().getStringArray(
				R.array.list_rpt_sales_history_period_options);

		// Each resource entry is "label|value"; an entry without a pipe makes the value lookup
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < periodOptions.length; i++) {
			// code lookup is pipe separated
			String[] codeLookup = periodOptions[i].split("\\|");
			// separate label from value
			String label = codeLookup[0];
			String value = codeLookup[1];

			periodValues.add(value);
			periodLabels.add(label);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.fragment_saleshistory, menu);
		// The saved-reports menu group is hidden on this screen.
		menu.setGroupVisible(R.id.menu_group_savedreports, false);

	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_rpt_dashboard_saleshistory,
				null);

		totalSalesView = (TextView) v.findViewById(R.id.total_sales);
		averageTotalView = (TextView) v.findViewById(R.id.average_sale_total);
		averageDayView = (TextView) v.findViewById(R.id.average_sale_value);
		maxSalesView = (TextView) v.findViewById(R.id.max_sales);
		countSalesView = (TextView) v.findViewById(R.id.count_sales);
		totalsBlock = (LinearLayout) v.findViewById(R.id.block_totals);
		yearSpinner = (Spinner) v.findViewById(R.id.year_spinner);
		daysSpinner = (Spinner) v.findViewById(R.id.days_spinner);

		Button refreshButton = (Button) v.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(new SalesHistoryRefreshListener(this));

		// the daily period selector starts hidden
		AppUtils.setVisible(getActivity(), R.id.days_spinner, false);

		// Labels are added in periodValues order, which lets the period listener and
		// openSalesRegister use a spinner position as an index into periodValues.
		ArrayAdapter<String> dayOptionsAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.simple_list_item);

		for (String textLabel : periodLabels)
			dayOptionsAdapter.add(textLabel);

		dayOptionsAdapter.setDropDownViewResource(R.layout.simple_list_item_3);
		daysSpinner.setAdapter(dayOptionsAdapter);

		daysSpinner
				.setOnItemSelectedListener(new SalesPeriodSelectedListener(this));

		return v;
	}

	/**
	 * Uses day of year 1 of year, then adds one year and subtracts one day to reach the last day.
	 * For example, for a leap year this is day 366 and otherwise day 365. The time of day stays at
	 * the current time, unlike the monthly chart range, which clears it.
	 */
	final void computeYearRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_YEAR, 1);

		// first day of the year
		rangeStart = calendar.getTime();
		// go to last day of the year
		calendar.add(Calendar.YEAR, 1);
		calendar.add(Calendar.DATE, -1);
		rangeEnd = calendar.getTime();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_chart_sales:
			// Opens the sales graph activity with the "fullview" extra set to true.
			startActivity(new Intent(getActivity(), ReportSalesGraphActivity.class).putExtra("fullview", true));
			return true;

		case R.id.menu_chart_monthlysales:

			// Monthly mode leaves rangeStart and rangeEnd as they are, because reloadChart
			// computes its own range from year.
			mode = MODE_MONTHLY;
			// notify target activity for menu options refresh
			listener.onToYearChanged(mode);
			refreshSummary();
			refreshAll();

			return true;

		case R.id.menu_chart_dailysales:

			// Daily mode resets the period spinner to its first option and uses that first
			// period's dates. The listener is told about the mode before and after the reload.
			mode = MODE_DAILY;
			// notify target activity for menu options refresh
			listener.onToYearChanged(mode);
			// reset to first option
			daysSpinner.setSelection(0);

			// Index 0 matches the spinner reset above; the resolved start and end go into the
			// shared range fields that the daily chart reads.
			DateRange selectedRange = new DateRange(periodValues.get(0));
			Date[] date = selectedRange.resolveDates();
			this.rangeStart = date[0];
			this.rangeEnd = date[1];

			refreshAll();

			listener.onToYearChanged(MODE_DAILY);
			return true;

		}

		// Returning false lets other handlers process menu items that are not listed here.
		return false;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
	 *      android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		yearSpinner.setOnItemSelectedListener(new SalesYearSelectedListener(
				this));

		totalsBlock.setOnClickListener(new SalesHistoryClickListener(this));

		// Runs the same three loaders, in the same order, as the refresh button.
		refreshSummary();

		reloadHistory();

		reloadChart();

	}

	final void reloadChart() {

		// The mode also switches which selector is visible: the days spinner for the daily chart
		// and the year spinner for the monthly chart.
		if (mode == MODE_DAILY) {
			// show daily selector
			AppUtils.setVisible(getActivity(), R.id.days_spinner, true);
			AppUtils.setVisible(getActivity(), R.id.year_spinner, false);

			SalesChartFragment chartEngine = new SalesChartFragment(this);

			// The daily chart uses the fragment's rangeStart and rangeEnd, which the period
			// spinner or the daily menu item set.
			HistoryChartTask dailySales = new HistoryChartTask(chartEngine,
					rangeStart, rangeEnd);
			dailySales.execute();

		}

		if (mode == MODE_MONTHLY) {
			// show year selector
			AppUtils.setVisible(getActivity(), R.id.days_spinner, false);
			AppUtils.setVisible(getActivity(), R.id.year_spinner, true);

			SalesReport rpt = new SalesReport(this);

			// resolve year start
			int forYear = year;

			// These locals shadow the range fields, so the monthly chart always spans the whole of
			// year with the time cleared, and the fields keep any range that daily mode set.
			Calendar calendar = Calendar.getInstance();
			// compute year start
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.set(Calendar.YEAR, forYear);

			AppUtils.clearTime(calendar);
			Date rangeStart = calendar.getTime();
			// compute year end
			calendar.add(Calendar.YEAR, 1);
			// Adding a year to day 1 and then going back one day lands on the year's last day,
			// whether the year has 365 or 366 days.
			calendar.add(Calendar.DATE, -1);
			Date rangeEnd = calendar.getTime();

			MonthlyGraphTask monthlySales = new MonthlyGraphTask(rpt,
					rangeStart, rangeEnd, forYear);
			monthlySales.execute();

		}

	}

	/**
	 * Loads the sales totals for the selected date range
	 * */
	final void reloadHistory() {
		// The task is given the whole fragment rather than copies of its fields.
		SalesSummaryTask salesTask = new SalesSummaryTask(this);
		salesTask.execute();
	}

	final void refreshSummary() {
		YearRangeTask yearlySummary = new YearRangeTask(this);
		yearlySummary.execute();
	}

	/**
	 * Each key must map to a CharSequence, or the cast throws ClassCastException.
	 */
	static void showTotals(SalesHistoryFragment fragment, HashMap map) {
		fragment.totalSalesView.setText((CharSequence) map.get("totalsales"));
		fragment.averageTotalView.setText((CharSequence) map.get("averagesales"));
		fragment.averageDayView.setText((CharSequence) map.get("averagedaytotal"));
		fragment.maxSalesView.setText((CharSequence) map.get("maxsales"));
		fragment.countSalesView.setText((CharSequence) map.get("salescount"));
	}

	/**
	 * Opens the sales by month report for the selected year
	 */
	static void openMonthlySales(SalesHistoryFragment fragment) {
		Bundle b = new Bundle();
		// The year is passed as a string under "year", the same key that OpenCustomerSalesListener
		// uses for its report.
		b.putString("year", fragment.year + "");
		AppUtils.openReport(fragment.getActivity(), ReportType.SALES_BY_MONTH, b);
	}

	/**
	 * Opens the sales register for the selected period
	 */
	static void openSalesRegister(SalesHistoryFragment fragment) {
		// The selected position indexes periodValues directly, which relies on the adapter listing
		// labels in the same order.
		int position = fragment.daysSpinner.getSelectedItemPosition();
		String period = fragment.periodValues.get(position);

		SalesSearchFilter searcher = new SalesSearchFilter(
				AppUtils.salesRegisterDefaults());
		searcher.setTranDate(period);
		searcher.setType("invoice,cashsale");
		// The column list is the report columns fetched for the listed ids in that order, joined
		// with commas.
		searcher.setCols(AppUtils.join(fragment.dataStore.getReportColumns(
				fragment.repository.getId(), new int[] { 5, 4, 6, 2, 12, 11, 10 }),
				","));

		// Report type 1 is used both to look up the saved report id and to build the intent, so
		// the two stay paired.
		long id = fragment.dataStore.getReportIdByType(
				fragment.repository.getId(), 1);

		Intent launchReport = AppUtils.savedReportIntent(fragment.getActivity(), 1);
		launchReport.putExtra("id", id);
		launchReport.putExtra("criteria", searcher.toJson());
		fragment.startActivity(launchReport);
	}

}
