/*
 * Shows monthly sales totals for the previous and the current year side by side as a bar or line
 * chart, and on a click opens either a full-screen copy of the chart or a sales journal. The bar
 * and line button listeners set chartType. The report spinner's listener and onResume call
 * loadChart, which sets chartReportType from the spinner label and hands off to ChartLoadTask.
 * loadSalesByPeriod fills salesData with totals keyed by period, loadChartData turns them into two
 * twelve-month series, and buildChartView styles and builds the chart from those series. Arguments
 * read in onCreate fix the year and the chart settings before any chart is built.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.TransactionTypeFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SalesGraphFragment extends BaseReportChart {
	/**
	 * Totals keyed like "2024_3" for March 2024; loadChartData reads this map, so it must be
	 * filled by a call with reload true before any call with reload false.
	 */
	Map<String, SalesTotals> salesData;
	String year;
	String month;
	String quarter;
	private Spinner chartTypeSpinner;
	/**
	 * 1 draws bars and 2 draws lines; buildEmptyChartView sets 3, which buildChartView turns back
	 * into 1.
	 */
	int chartType = 1;
	/**
	 * 1 is the month-by-month sales comparison and 3 is the popular products chart; reloadChart
	 * opens the sales journal only for 1.
	 */
	int chartReportType = 1;
	private String[] chartTypeNames;
	/**
	 * Year of the second series; the first series is the year before it.
	 */
	Integer currentYear;
	GraphicalView chartView;

	static List loadEmptyChartData() {
		return null;
	}

	/**
	 * Reads one summary row per period from the data store for this repository and year, and
	 * copies the row's six totals into a SalesTotals.
	 */
	private Map<String, SalesTotals> loadSalesByPeriod(Integer year, String period) {
		Map<String, SalesTotals> amount = new HashMap<String, SalesTotals>();
		Cursor cur = dataStore.getSalesSummary(repository.getId(), period, year);
		int numItems = cur.getCount();
		for (int i = 0; i < numItems; i++) {
			cur.moveToPosition(i);
			double totalamt = AppUtils.getDouble(cur, "totalamt");
			double totaltax = AppUtils.getDouble(cur, "totaltax");
			double totalcost = AppUtils.getDouble(cur, "totalcost");
			double grossprofit = AppUtils.getDouble(cur, "grossprofit");
			double totalpayment = AppUtils.getDouble(cur, "totalpayment");
			double totalcount = AppUtils.getDouble(cur, "totalcount");
			String day = AppUtils.getString(cur, "day");
			String week = AppUtils.getString(cur, "week");
			String month = AppUtils.getString(cur, "month");
			String quarter = AppUtils.getString(cur, "quarter");
			String yearText = AppUtils.getString(cur, "year");
			// Passing each value through Integer drops leading zeros, so a month of "03" becomes
			// "3" and matches the unpadded keys loadChartData builds; a null or non-numeric column
			// throws NumberFormatException.
			String dayNum = String.valueOf(Integer.valueOf(day));
			String weekNum = String.valueOf(Integer.valueOf(week));
			String monthNum = String.valueOf(Integer.valueOf(month));
			String quarterNum = String.valueOf(Integer.valueOf(quarter));
			String yearNum = String.valueOf(Integer.valueOf(yearText));
			SalesTotals ct = new SalesTotals(this);
			ct.totalAmount = totalamt;
			ct.totalTax = totaltax;
			ct.totalCost = totalcost;
			ct.grossProfit = grossprofit;
			ct.totalPayment = totalpayment;
			ct.totalCount = totalcount;
			// Only the columns for the requested period go into the key, so "week" gives
			// "2024_12". Rows sharing a key overwrite each other and the last one is kept, and any
			// other period string adds nothing.
			if ("day".equals(period))
				amount.put(yearNum + "_" + monthNum + "_" + dayNum, ct);
			if ("week".equals(period))
				amount.put(yearNum + "_" + weekNum, ct);
			if ("month".equals(period))
				amount.put(yearNum + "_" + monthNum, ct);
			if ("quarter".equals(period))
				amount.put(yearNum + "_" + quarterNum, ct);
			if ("year".equals(period))
				amount.put(yearNum, ct);
		}
		// Closed here once every row is copied, so callers only ever see the map.
		cur.close();
		return amount;
	}

	/**
	 * Builds the bar or line view for the two month series produced by loadChartData, with the y
	 * axis sized to the largest real value.
	 */
	static GraphicalView buildChartView(SalesGraphFragment fragment, List list) {
		// Determine max y; months without data are marked with Double.MAX_VALUE
		double maxY = 0.0;
		for (double[] values : (List<double[]>) list) {
			for (int i = 0; i < values.length; i++) {
				double value = values[i];
				// With values {120, MAX_VALUE, 300}, maxY becomes 300; if every month is missing,
				// maxY stays 0 and so does the top of the y axis.
				if (value != Double.MAX_VALUE && value > maxY) {
					maxY = value;
				}
			}
		}
		// Any chart type other than 1 or 2, such as the 3 left by buildEmptyChartView, falls back
		// to the bar chart, and the fragment keeps the corrected value.
		fragment.chartType = fragment.chartType != 1 && fragment.chartType != 2 ? 1 : fragment.chartType;
		// Series 0 is the previous year and series 1 the current year, matching the order produced
		// by loadChartData.
		String[] titles = {"Sales " + (fragment.currentYear.intValue() - 1), "Sales " + fragment.currentYear};
		int[] colors = {Color.parseColor("#00b0f2"), Color.parseColor("#0000fd")};
		XYMultipleSeriesRenderer renderer = null;
		// After the normalisation above, exactly one of these two renderer branches runs.
		if (fragment.chartType == 2) {
			renderer = fragment.buildStyledRenderer(colors, new PointStyle[] {PointStyle.CIRCLE, PointStyle.CIRCLE});
		}
		if (fragment.chartType == 1) {
			renderer = fragment.buildRenderer(colors);
		}
		int textSize;
		// Compact mode uses larger text: labels and legend are 15 instead of 10, and the title is
		// 20 instead of 15.
		if (fragment.compact) {
			textSize = 15;
		} else {
			textSize = 10;
		}
		renderer.setChartTitleTextSize((float) (fragment.compact ? 20 : 15));
		renderer.setLabelsTextSize((float) textSize);
		renderer.setLegendTextSize((float) textSize);
		renderer.setApplyBackgroundColor(true);
		renderer.setAxesColor(fragment.getResources().getColor(R.color.ltgray));
		renderer.setMargins(new int[] {20, 30, 15, 0});
		renderer.setGridColor(Color.parseColor("#EEEDED"));
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setClickEnabled(true);
		renderer.setBackgroundColor(Color.parseColor("#FBFBFC"));
		renderer.setInScroll(true);
		renderer.setFitLegend(true);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setXTitle((String) null);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYTitle((String) null);
		renderer.setShowAxes(true);
		// The x range 0.5 to 12.5 shows twelve month slots centred on whole numbers 1 to 12.
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(12.5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(maxY * 1.05);
		// Replaces the margins set above; these are the margins the chart uses.
		renderer.setMargins(new int[] {15, 65, 15, 15});
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		renderer.setXLabels(1);
		renderer.setYLabels(10);
		// Month labels on the x axis
		String[] monthNames = AppUtils.getMonthNames(3, fragment.repository.getLocale());
		// Label i + 1 lines up with month slot i + 1 and with value index i from loadChartData, so
		// January sits at x = 1.
		for (int i = 0; i < monthNames.length; i++) {
			renderer.addXTextLabel(i + 1, monthNames[i].toUpperCase());
		}
		int seriesCount = renderer.getSeriesRendererCount();
		for (int i = 0; i < seriesCount; i++) {
			// Line series get filled point markers, and bar series show their values on the chart.
			if (fragment.chartType == 2) {
				((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
			}
			if (fragment.chartType == 1) {
				renderer.getSeriesRendererAt(i).setDisplayChartValues(true);
			}
		}
		// Only the view for the current type is built; for a bar chart the line view stays null
		// and is not returned.
		GraphicalView lineChart = fragment.chartType == 2
				? ChartFactory.getLineChartView(fragment.getActivity(), buildSeries(titles, list), renderer)
				: null;
		return fragment.chartType == 1
				? ChartFactory.getBarChartView(fragment.getActivity(), buildSeries(titles, list), renderer, BarChart.Type.DEFAULT)
				: lineChart;
	}

	/**
	 * Starts an asynchronous load, giving ChartLoadTask a newly inflated progress bar view and
	 * passing animate through unchanged.
	 */
	void loadChart(boolean animate) {
		LayoutInflater inflater = getLayoutInflater(null);
		View progressBar = inflater.inflate(R.layout.fragment_progressbar, null);
		// The spinner label is matched against string resources; a label that matches neither one
		// leaves chartReportType as it was.
		String chartTypeName = (String) chartTypeSpinner.getSelectedItem();
		// Apply chart report style
		if (chartTypeName.equals(getString(R.string.charttype_products_popular)))
			chartReportType = 3;
		if (chartTypeName.equals(getString(R.string.charttype_sales_comparison_by_month)))
			chartReportType = 1;
		// Load chart
		new ChartLoadTask(this, progressBar, animate).execute(new Void[0]);
	}

	/**
	 * Returns two arrays of twelve monthly totals, previous year first, and queries salesData
	 * again only when reload is true.
	 */
	static List loadChartData(SalesGraphFragment fragment, boolean reload) {
		List<double[]> list = new ArrayList<double[]>();
		new TransactionTypeFilter().setTypes("invoice,cashsale");
		if (reload) {
			fragment.salesData = fragment.loadSalesByPeriod(fragment.currentYear, "month");
		}
		// One series for the previous year and one for the current year
		for (int i = Math.abs(-2) - 1; i >= 0; i--) {
			if ("month".equals("month")) {
				int seriesYear = fragment.currentYear.intValue() - i;
				double[] values = new double[12];
				for (int monthIndex = 0; monthIndex < values.length; monthIndex++) {
					// Must match the month keys from loadSalesByPeriod; for example, year 2023
					// with month index 2 looks up "2023_3".
					SalesTotals totals = fragment.salesData.get(String.valueOf(seriesYear) + "_"
							+ (monthIndex + 1));
					if (totals != null) {
						values[monthIndex] = Double.valueOf(AppUtils.roundAmount(totals.totalAmount));
					} else {
						// A missing month gets the sentinel Double.MAX_VALUE, which buildChartView
						// ignores when computing maxY.
						values[monthIndex] = Double.MAX_VALUE;
					}
				}
				list.add(values);
			}
		}
		return list;
	}

	/**
	 * Builds a pie chart of fixed demo product values for the popular products report. It sets
	 * chartType to 3 so that the pie branch below runs, and a later buildChartView call turns 3
	 * back into the bar type.
	 */
	static GraphicalView buildEmptyChartView(SalesGraphFragment fragment) {
		int i = 0;
		fragment.chartType = 3;
		int[] colors = {Color.parseColor("#0001fc"), Color.parseColor("#02aef0"), Color.parseColor("#008300"),
				Color.parseColor("#c7d7f9"), Color.parseColor("#6f31a0"), Color.parseColor("#ffff02"),
				Color.parseColor("#ff9934"), Color.parseColor("#ff0500"), Color.parseColor("#CCCC00"),
				Color.parseColor("#66FFFF")};
		// Fixed demo data for the popular products chart
		String[] names = {"Screwdriver", "Hammers", "Nuts and bolts", "Screwdriver", "Hammers", "Nuts and bolts",
				"Screwdriver", "Hammers", "Nuts and bolts"};
		double[] values = {12.0, 14.0, 11.0, 12.0, 14.0, 11.0, 12.0, 14.0, 11.0};
		int[] sliceColors = {-16776961, -16711936, -65281, -16776961, -16711936, -65281, -16776961, -16711936, -65281};
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(15.0F);
		renderer.setLegendTextSize(15.0F);
		renderer.setMargins(new int[] {20, 30, 15, 0});
		// One renderer per slice colour, in slice order, so slice i takes sliceColors[i]; the nine
		// colours cover the nine demo values.
		for (int color : sliceColors) {
			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			seriesRenderer.setColor(color);
			renderer.addSeriesRenderer(seriesRenderer);
		}
		renderer.setShowLabels(true);
		renderer.setZoomButtonsVisible(true);
		renderer.setChartTitleTextSize(20.0F);
		renderer.setDisplayValues(true);
		renderer.setShowLegend(true);
		renderer.setFitLegend(true);
		renderer.setMargins(new int[] {20, 30, 15, 20});
		// Only the first slice is highlighted and drawn with its bounding points.
		SimpleSeriesRenderer firstRenderer = renderer.getSeriesRendererAt(0);
		firstRenderer.setHighlighted(true);
		firstRenderer.setShowLegendItem(true);
		firstRenderer.setDisplayBoundingPoints(true);
		firstRenderer.setGradientEnabled(false);
		if (fragment.chartType == 3) {
			FragmentActivity activity = fragment.getActivity();
			CategorySeries series = new CategorySeries("Items");
			for (; i < names.length; i++) {
				series.add(names[i], values[i]);
			}
			return ChartFactory.getPieChartView(activity, series, renderer);
		}
		return null;
	}

	/**
	 * Handles a chart click. Outside compact mode it opens the chart full screen; in compact mode
	 * with the monthly comparison it opens the sales journal for the clicked month. Nothing
	 * happens while chartView is null.
	 */
	static void reloadChart(SalesGraphFragment fragment) {
		if (fragment.chartView != null) {
			if (!fragment.compact) {
				// Open the chart in its own screen
				Intent intent = new Intent(fragment.getActivity(), ReportSalesGraphActivity.class);
				// The launched screen gets the current year, period and chart settings; onCreate
				// reads this same "fullview" key into compact.
				intent.putExtra("fullview", true);
				intent.putExtra("charttype", fragment.chartType);
				intent.putExtra("chartreporttype", fragment.chartReportType);
				intent.putExtra("month", fragment.month);
				intent.putExtra("quarter", fragment.quarter);
				intent.putExtra("year", fragment.year);
				fragment.getActivity().startActivity(intent);
			} else if (fragment.chartReportType == 1) {
				// Open the sales journal for the selected month
				SeriesSelection selection = fragment.chartView.getCurrentSeriesAndPoint();
				// A click that hits no point returns no selection and is ignored.
				if (selection != null) {
					// The x value is the month slot from 1 to 12 and series 0 is the earlier year,
					// so clicking March in series 0 with currentYear 2024 opens year=2023&month=3.
					int selectedMonth = (int) selection.getXValue();
					int selectedYear = selection.getSeriesIndex() == 0 ? fragment.currentYear.intValue() - 1
							: fragment.currentYear.intValue();
					String scheme = fragment.getResources().getString(R.string.app_scheme);
					String uri = scheme
							+ "://standardReport?type=sales_journal&year=" + selectedYear
							+ "&month=" + selectedMonth;
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(uri));
					fragment.startActivity(intent);
				}
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// To line chart listener
		ImageButton lineButton = (ImageButton) getView().findViewById(R.id.chart_line);
		// The buttons live in the view inflated by onCreateView, so they are wired here; each one
		// sets its chart type and reloads without animation.
		lineButton.setOnClickListener(new ChartLineClickListener(this));

		// To bar chart listener
		ImageButton barButton = (ImageButton) getView().findViewById(R.id.chart_bar);
		barButton.setOnClickListener(new ChartBarClickListener(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The "fullview" flag is stored as compact, which both reloadChart and the text sizes
			// in buildChartView depend on.
			compact = bundle.getBoolean("fullview", false);
			year = bundle.getString("year");
			month = bundle.getString("month");
			quarter = bundle.getString("quarter");
			// Chart type and report type passed by the caller
			chartType = bundle.getInt("charttype", 1);
			chartReportType = bundle.getInt("chartreporttype", 1);
		}

		// Set current year
		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// A numeric year argument overrides the calendar year, so "2022" charts 2021 against 2022;
		// any other value keeps the current year.
		if (AppUtils.isInteger(year))
			currentYear = Integer.valueOf(year);

		Calendar cal = Calendar.getInstance();
		// year is defaulted only after currentYear has been derived, so a missing argument still
		// gives the calendar year for both.
		if (year == null)
			year = String.valueOf(cal.get(Calendar.YEAR));
		if (quarter == null)
			quarter = "all";
		chartTypeNames = getResources().getStringArray(R.array.chart_types);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sales_graph, null);

		// Spinner for different type of charts
		chartTypeSpinner = (Spinner) view.findViewById(R.id.chart_types);
		// Every selection change reloads the chart with animation; loadChart reads the selection
		// back from this spinner.
		chartTypeSpinner.setOnItemSelectedListener(new ChartTypeSelectedListener(this));

		return view;
	}

	@Override
	public final void onResume() {
		// Animation is requested only while chartView is still null.
		super.onResume();
		// Render the chart
		loadChart(chartView == null);
	}
}
