package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class SalesChartFragment extends ReportScreenContext {

    boolean dataLoaded;

    public SalesChartFragment(BaseFragment basefragment) {
        super(basefragment);
        dataLoaded = false;
    }

    /**
     * Daily sales totals between the two dates, keyed by year + month + day.
     */
    static HashMap<String, Double> loadDailySales(SalesChartFragment chart, Date from, Date to) {
        // Keys join year, month and day without a separator, so they are unique only if the query
        // returns fixed-width parts.
        HashMap<String, Double> map = new HashMap<>();
        Cursor cursor = chart.db.getSalesTotals(chart.session.getCompanyId(), from, to, "day");
        // A later row with the same key replaces the earlier total.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String day = AppUtils.getString(cursor, "day");
            String month = AppUtils.getString(cursor, "month");
            String year = AppUtils.getString(cursor, "year");
            double totalSales = AppUtils.getDouble(cursor, "totalsales");
            AppUtils.getString(cursor, "salescount");
            map.put(year + month + day, totalSales);
        }
        cursor.close();
        return map;
    }

    /**
     * One time series per title, built from the matching date and value arrays.
     */
    static org.achartengine.b.e buildDataset(String[] titles, List dates, List values) {
        org.achartengine.b.e dataset = new org.achartengine.b.e();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            org.achartengine.b.d series = new org.achartengine.b.d(titles[i]);
            Date[] xValues = (Date[]) dates.get(i);
            double[] yValues = (double[]) values.get(i);
            int seriesLength = xValues.length;
            for (int k = 0; k < seriesLength; k++) {
                series.a(xValues[k], yValues[k]);
            }
            dataset.a(series);
        }
        return dataset;
    }

    /**
     * Chart renderer with one series renderer per color and point style.
     */
    static org.achartengine.c.d buildRenderer(int[] colors, org.achartengine.a.j[] styles) {
        org.achartengine.c.d renderer = new org.achartengine.c.d();
        renderer.Z();
        renderer.a(20.0F);
        renderer.b(15.0F);
        renderer.c(15.0F);
        renderer.au();
        // Margins in the order the renderer expects, here 20, 30, 15 and 20.
        renderer.a(new int[]{20, 30, 15, 20});
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            org.achartengine.c.f seriesRenderer = new org.achartengine.c.f();
            seriesRenderer.a(colors[i]);
            seriesRenderer.a(styles[i]);
            seriesRenderer.a(3.0F);
            renderer.a(seriesRenderer);
        }
        return renderer;
    }

    /**
     * Passes null for the chart's second axis title.
     */
    static void applyChartSettings(org.achartengine.c.d renderer, String title, double start, double end, double max) {
        setChartSettings(renderer, title, null, start, end, max);
    }
}
