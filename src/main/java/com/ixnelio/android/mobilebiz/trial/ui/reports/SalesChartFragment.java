/*
 * Static helpers for a sales time chart built with achartengine. loadDailySales reads per-day
 * sales totals for a date range into a map keyed by a date string; buildDataset turns parallel
 * lists of dates and values into one TimeSeries per title; buildRenderer makes one series renderer
 * per color with matching point styles. Series and renderers are matched by index, so the title
 * count passed to buildDataset and the color count passed to buildRenderer should be the same.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class SalesChartFragment extends ReportScreenContext {

    /**
     * Starts false in the constructor.
     */
    boolean dataLoaded;

    public SalesChartFragment(BaseFragment basefragment) {
        super(basefragment);
        dataLoaded = false;
    }

    /**
     * Daily sales totals between the two dates, keyed by year + month + day.
     */
    static HashMap<String, Double> loadDailySales(SalesChartFragment chart, Date from, Date to) {
        HashMap<String, Double> map = new HashMap<>();
        // Totals are grouped by "day"; each row is read for its day, month, year and totalsales
        // columns.
        Cursor cursor = chart.dataSource.getSalesTotals(chart.session.getCompanyId(), from, to, "day");
        // Rows are visited by absolute position; a cursor with no rows gives an empty map.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String day = AppUtils.getString(cursor, "day");
            String month = AppUtils.getString(cursor, "month");
            String year = AppUtils.getString(cursor, "year");
            double totalSales = AppUtils.getDouble(cursor, "totalsales");
            AppUtils.getString(cursor, "salescount");
            // The key is year, month and day joined with no separator, in the form the cursor
            // returns them; if two rows give the same key, the later row's total replaces the
            // earlier one.
            map.put(year + month + day, totalSales);
        }
        // The cursor is closed here, so callers get only the map.
        cursor.close();
        return map;
    }

    /**
     * One time series per title, built from the matching date and value arrays.
     */
    static org.achartengine.model.XYMultipleSeriesDataset buildDataset(String[] titles, List dates, List values) {
        org.achartengine.model.XYMultipleSeriesDataset dataset = new org.achartengine.model.XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            org.achartengine.model.TimeSeries series = new org.achartengine.model.TimeSeries(titles[i]);
            // Entry i of dates must be a Date[] and entry i of values a double[] at least as long;
            // a missing entry, a wrong type or a shorter values array throws.
            Date[] xValues = (Date[]) dates.get(i);
            double[] yValues = (double[]) values.get(i);
            // The number of points follows the date array, so any extra values are ignored.
            int seriesLength = xValues.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xValues[k], yValues[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * Chart renderer with one series renderer per color and point style.
     */
    static org.achartengine.renderer.XYMultipleSeriesRenderer buildRenderer(int[] colors, org.achartengine.chart.PointStyle[] styles) {
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20.0F);
        renderer.setLabelsTextSize(15.0F);
        renderer.setLegendTextSize(15.0F);
        renderer.setPointSize(5f);
        // achartengine reads these margins as top, left, bottom, right.
        renderer.setMargins(new int[]{20, 30, 15, 20});
        int length = colors.length;
        // styles must have at least as many entries as colors, or indexing throws.
        for (int i = 0; i < length; i++) {
            org.achartengine.renderer.XYSeriesRenderer seriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setPointStyle(styles[i]);
            seriesRenderer.setLineWidth(3.0F);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        return renderer;
    }

    /**
     * Passes null for the argument after the title and forwards start, end and max unchanged to
     * the inherited setChartSettings.
     */
    static void applyChartSettings(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, String title, double start, double end, double max) {
        setChartSettings(renderer, title, null, start, end, max);
    }
}
