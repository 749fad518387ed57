/*
 * Fetches monthly sales totals in the background and draws them as a bar chart in the report's
 * history frame. onPreExecute puts a progress bar in that frame, and doInBackground asks
 * SalesReport for totals keyed by year and month. onPostExecute lays these out as twelve months in
 * a row from startDate, and drawChart styles a bar renderer and replaces the progress bar with the
 * chart. drawChart draws into the container found in onPreExecute, so that step must run first.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

final class MonthlyGraphTask extends AsyncTask<Void, Void, Object> {
    final SalesReport report;

    private FrameLayout chartContainer;

    private final Date startDate;
    private final Date endDate;
    /**
     * Used only in the axis title; the dataset always has twelve slots, whatever this count is.
     */
    private final int monthCount;

    MonthlyGraphTask(SalesReport salesreport, Date date, Date date1, int i) {
        super();

        report = salesreport;
        startDate = date;
        endDate = date1;
        monthCount = i;
    }

    private void drawChart(FrameLayout framelayout, double values[]) {
        int titleTextSize = 15;
        String titles[] = {"Monthly Sales"};
        List list = new ArrayList();
        list.add(values);

        // The maximum is taken over the months with data; Double.MAX_VALUE marks a month without.
        double maxValue = SalesReport.findMaxValue(list);
        int colors[] = {Color.parseColor("#00b0f2")};
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = SalesReport.buildBarRenderer(colors);

        // With largeText, labels and legend use size 15 and the title 20; otherwise labels use 12
        // and the title 15.
        int labelTextSize;
        int seriesCount;
        if (report.largeText)
            labelTextSize = titleTextSize;
        else
            labelTextSize = 12;
        if (report.largeText)
            titleTextSize = 20;
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize((float) titleTextSize);
        renderer.setLabelsTextSize((float) labelTextSize);
        renderer.setLegendTextSize((float) labelTextSize);

        renderer.setApplyBackgroundColor(true);
        renderer.setAxesColor(report.activity.getResources().getColor(R.color.ltgray));
        renderer.setMargins(new int[]{20, 30, 15, 20});
        renderer.setGridColor(Color.parseColor("#EEEDED"));
        renderer.setShowLegend(false);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomButtonsVisible(false);
        renderer.setClickEnabled(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setInScroll(true);
        renderer.setAntialiasing(true);
        renderer.setShowLabels(true);
        renderer.setOrientation(org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        // Style 3 is DateFormat.SHORT, so both ends of the range appear in the locale's short date
        // form.
        DateFormat dateformat = DateFormat.getDateInstance(3, report.session.getJavaLocale());
        String xTitle = dateformat.format(startDate);
        String yTitle = dateformat.format(endDate);

        // xTitle now holds the date range and is passed below as the chart title; yTitle becomes
        // "Months (n)" and is passed as the axis title, so a monthCount of 12 gives "Months (12)".
        xTitle = (new StringBuilder(String.valueOf(xTitle))).append(" - ").append(yTitle).toString();

        yTitle = (new StringBuilder("Months ")).append("(").append(monthCount).append(")").toString();
        seriesCount = renderer.getSeriesRendererCount();

        int index = 0;
        while (index < seriesCount) {
            org.achartengine.renderer.SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(index);
            seriesRenderer.setDisplayChartValues(false);
            index++;
        }

        // The Y limit sits 5% above the largest value, so a peak of 2000 gives 2100 and the
        // tallest bar stays below the top.
        SalesReport.setupMonthAxes(renderer, xTitle, yTitle, maxValue * 1.05D);
        // Numeric X labels are turned off, so only the month-name text labels added below show, at
        // positions 1 through the number of names.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        String monthNames[] = AppUtils.getMonthNames(3, report.session.getLocale());
        for (int m = 0; m < monthNames.length; m++) {
            renderer.addXTextLabel(m + 1, monthNames[m].toUpperCase());
        }

        FragmentActivity activity = report.activity;

        org.achartengine.GraphicalView achartbuilder = org.achartengine.ChartFactory.getBarChartView(activity, SalesReport.buildDataset(titles, list),
                renderer, org.achartengine.chart.BarChart.Type.DEFAULT);
        framelayout.removeAllViews();
        framelayout.addView(achartbuilder);
    }

    protected final Object doInBackground(Void... params) {
        return SalesReport.loadMonthlySales(report, startDate, endDate);
    }

    protected final void onPostExecute(Object obj) {
        HashMap hashmap = (HashMap) obj;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Slot i holds the month that falls i months after startDate; a start in November 2023
        // looks up "202311", "202312", then "20241", matching the unpadded keys that
        // loadMonthlySales builds.
        double dataset[] = new double[12];
        for (int i = 0; i < 12; i++) {
            int k = 1 + calendar.get(Calendar.MONTH);
            String month = String.valueOf(k);
            String year = String.valueOf(calendar.get(Calendar.YEAR));

            String key = (new StringBuilder(String.valueOf(year)))
                    .append(month).toString();
            Double lineData = (Double) hashmap.get(key);
            if (lineData != null)
                dataset[i] = Double.valueOf(AppUtils.round(lineData.doubleValue()));
            else
                dataset[i] = Double.MAX_VALUE;
            // Calendar.add rolls the year over, so December is followed by January of the next
            // year.
            calendar.add(Calendar.MONTH, 1);
        }
        drawChart(chartContainer, dataset);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        // Whatever the frame showed before is cleared, so only the progress bar shows until the
        // chart arrives.
        chartContainer = (FrameLayout) report.view.findViewById(R.id.graph_history_fragment);
        chartContainer.removeAllViews();
        LayoutInflater layoutinflater = report.activity.getLayoutInflater();
        View view = layoutinflater.inflate(R.layout.fragment_progressbar, null);
        chartContainer.addView(view);
    }
}
