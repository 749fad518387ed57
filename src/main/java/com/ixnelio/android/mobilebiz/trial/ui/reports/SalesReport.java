/*
 * Report screen helper for the monthly sales chart. It reads monthly totals from the data source
 * into a map, wraps value arrays into an achartengine dataset, builds the bar renderer and sets
 * the month axes. MonthlyGraphTask calls these static helpers and passes in the report for its
 * data source, session and largeText setting.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class SalesReport extends ReportScreenContext {

    /**
     * When true, MonthlyGraphTask uses larger title and label text.
     */
    boolean largeText;

    public SalesReport(BaseFragment basefragment) {
        super(basefragment);
        largeText = false;
    }

    // Sales totals keyed by year followed by month number
    static HashMap loadMonthlySales(SalesReport report, Date startDate, Date endDate) {
        HashMap result = new HashMap();
        Cursor cursor = report.dataSource.queryMonthlySales(report.session.getCompanyId(), startDate, endDate, "month");

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String day = AppUtils.getString(cursor, "day");
            int month = AppUtils.getInt(cursor, "month");
            String year = AppUtils.getString(cursor, "year");
            double totalSales = AppUtils.getDouble(cursor, "totalsales");
            String salesCount = AppUtils.getString(cursor, "salescount");
            // Months are not padded, so year "2024" with month 3 gives key "20243" and month 11
            // gives "202411"; a second row for the same year and month overwrites the first.
            result.put(String.valueOf(year) + month, Double.valueOf(totalSales));
        }
        // The cursor is closed after all rows have been copied into the map.
        cursor.close();
        return result;
    }

    /**
     * Same layout as BaseReportChart.buildSeries: one series per title, built from the array at
     * the same index of list.
     */
    static org.achartengine.model.XYMultipleSeriesDataset buildDataset(String titles[], List list) {
        org.achartengine.model.XYMultipleSeriesDataset dataset = new org.achartengine.model.XYMultipleSeriesDataset();
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            org.achartengine.model.CategorySeries series = new org.achartengine.model.CategorySeries(titles[i]);
            double values[] = (double[]) list.get(i);
            for (double value : values) {
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    static org.achartengine.renderer.XYMultipleSeriesRenderer buildBarRenderer(int colors[]) {
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        // Wider bar spacing (0.6) than BaseReportChart.buildRenderer, and no values are drawn on
        // the bars.
        renderer.setBarSpacing(0.6F);
        int count = colors.length;
        for (int i = 0; i < count; i++) {
            org.achartengine.renderer.SimpleSeriesRenderer seriesRenderer = new org.achartengine.renderer.SimpleSeriesRenderer();
            seriesRenderer.setDisplayBoundingPoints(true);
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setDisplayChartValues(false);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        return renderer;
    }

    // X axis spans the twelve months
    static void setupMonthAxes(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, String title, String xTitle, double maxY) {
        // Passes title and xTitle unchanged to setupAxes, along with an X range of 0 to 12 and the
        // caller's maxY.
        setupAxes(renderer, title, xTitle, 0.0D, 12D, maxY);
    }
}
