/*
 * Draws a daily sales line chart for a date range inside the owner fragment's history container.
 * onPreExecute puts a progress bar in the container and keeps the container in a field.
 * doInBackground fetches a map of day keys to amounts through SalesChartFragment.loadDailySales.
 * onPostExecute turns that map into one value per calendar day, and renderChart then swaps the
 * progress bar for the chart view. The container field is set only in onPreExecute, so the task
 * relies on AsyncTask calling it on the UI thread before the other two steps.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

final class HistoryChartTask extends AsyncTask<Void, Void, Object> {

	final SalesChartFragment owner;
	private final Date startDate;
	private final Date endDate;
	private FrameLayout chartContainer;

	HistoryChartTask(SalesChartFragment fragment, Date start, Date end) {
		owner = fragment;
		startDate = start;
		endDate = end;
	}

	/**
	 * Styles a single-series time chart and places it in the container; xArray holds one date
	 * array matching yArray index by index, and numColumnHeader is the number of x labels
	 * requested.
	 */
	private void renderChart(FrameLayout chartContainer, List<Date[]> xArray, double[] yArray, int numColumnHeader) {
		String[] legend = {"Daily Sales"};
		ArrayList<double[]> yArr = new ArrayList<double[]>();
		yArr.add(yArray);
		// Determine max y
		double maxY = SalesChartFragment.getMaxValue(yArr);
		// Colors
		int[] colors = { Color.parseColor("#0001fc")};
		// Point styles
		PointStyle[] pointStyles = { PointStyle.CIRCLE, PointStyle.CIRCLE};
		// Init renderer
		XYMultipleSeriesRenderer renderer = SalesChartFragment.buildRenderer(colors, pointStyles);
		// Text sizes grow once the owner reports dataLoaded: labels and legend go from 10 to 15,
		// and the title goes from 15 to 20.
		int pointSize = 10;
		if (owner.dataLoaded)
			pointSize = 15;
		float lineWidth = 15;
		if (owner.dataLoaded)
			lineWidth = 20;
		renderer.setChartTitleTextSize(lineWidth);
		renderer.setLabelsTextSize((float) pointSize);
		renderer.setLegendTextSize((float) pointSize);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setAxesColor(owner.activity.getResources().getColor(R.color.ltgray));
		renderer.setMargins(new int[] {20, 30, 15, 0});
		renderer.setGridColor(Color.parseColor("#EEEDED"));
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false, false);
		renderer.setShowGridX(true);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setClickEnabled(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setInScroll(true);
		renderer.setAntialiasing(true);
		renderer.setShowLabels(true);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, owner.session.getJavaLocale());
		String dateRange = dateFormat.format(startDate) + " - " + dateFormat.format(endDate);
		// Every series renderer draws filled point markers.
		int x = renderer.getSeriesRendererCount();
		for (int i = 0; i < x; i++) {
			XYSeriesRenderer ser = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			ser.setFillPoints(true);
		}
		// The x axis spans the first to the last date in milliseconds, and the y maximum gets 5%
		// headroom, so a top day of 200 ends the axis at 210. Both reads need at least one date in
		// the array.
		double minXMillis = xArray.get(0)[0].getTime();
		double maxXMillis = xArray.get(0)[xArray.get(0).length - 1].getTime();
		SalesChartFragment.applyChartSettings(renderer, dateRange, minXMillis, maxXMillis, maxY * 1.05);
		renderer.setXLabels(numColumnHeader);
		renderer.setYLabels(10);
		// Dates on the x axis are formatted as abbreviated month and day.
		GraphicalView chartView = ChartFactory.getTimeChartView(
				owner.activity,
				SalesChartFragment.buildDataset(legend, xArray, yArr), renderer,
				"MMM dd");
		// Removing the progress bar first leaves the chart as the container's only child.
		chartContainer.removeAllViews();
		chartContainer.addView(chartView);
	}

	@Override
	protected final Object doInBackground(Void... params) {
		// Runs off the UI thread; onPostExecute casts the result back to a map of day keys to
		// amounts.
		return SalesChartFragment.loadDailySales(owner, startDate, endDate);
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap<String, Double> dateToAmount = (HashMap<String, Double>) result;

		// Create the line chart data
		int dayCount = AppUtils.daysBetween(startDate, endDate);
		// Create calendar
		Calendar cal = Calendar.getInstance();
		// Steps forward one day at a time from startDate, dayCount times, so the last plotted day
		// is startDate plus dayCount minus one.
		cal.setTime(startDate);
		Date dateArray[] = new Date[dayCount];
		double[] yArray = new double[dayCount];
		double amount;
		for (int i = 0; i < dayCount; i++) {
			String day = String.valueOf(cal.get(Calendar.DATE));
			String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
			String year = String.valueOf(cal.get(Calendar.YEAR));
			// Keys join the year, the one-based month and the day with no separators or padding,
			// so 5 March 2024 gives "202435"; they must match the keys loadDailySales produces.
			String key = year + month + day;
			Double val = dateToAmount.get(key);
			// A day missing from the map is plotted as zero rather than skipped, which keeps
			// exactly one point per day.
			if (val != null)
				amount = val;
			else
				amount = 0;
			yArray[i] = amount;
			dateArray[i] = cal.getTime();
			cal.add(Calendar.DATE, 1);
		}

		// Render the chart
		List<Date[]> xArray = new ArrayList<Date[]>();
		xArray.add(dateArray);
		// One x label is requested per day.
		int numColumnHeader = dayCount;
		renderChart(chartContainer, xArray, yArray, numColumnHeader);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// Kept in a field because onPostExecute must replace the progress bar in this same
		// container.
		chartContainer = (FrameLayout) owner.view.findViewById(R.id.graph_history_fragment);
		chartContainer.removeAllViews();
		LayoutInflater inflater = owner.activity.getLayoutInflater();
		View progressBar = inflater.inflate(R.layout.fragment_progressbar, null);
		chartContainer.addView(progressBar);
	}
}
