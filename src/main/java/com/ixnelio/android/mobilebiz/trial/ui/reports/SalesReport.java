package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class SalesReport extends ReportScreenContext {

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
            result.put((new StringBuilder(String.valueOf(year))).append(month).toString(), Double.valueOf(totalSales));
        }
        cursor.close();
        return result;
    }

    /**
     * Needs list to hold at least one double array per title, in the same order, or list.get
     * throws.
     */
    static org.achartengine.b.e buildDataset(String titles[], List list) {
        org.achartengine.b.e dataset = new org.achartengine.b.e();
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            org.achartengine.b.a_2 series = new org.achartengine.b.a_2(titles[i]);
            double values[] = (double[]) list.get(i);
            for (double value : values) {
                series.a(value);
            }
            dataset.a(series.b());
        }
        return dataset;
    }

    /**
     * Builds one series renderer per colour, so the colour count must match the dataset's series
     * count.
     */
    static org.achartengine.c.d buildBarRenderer(int colors[]) {
        org.achartengine.c.d renderer = new org.achartengine.c.d();
        renderer.d(0.6F);
        int count = colors.length;
        for (int i = 0; i < count; i++) {
            org.achartengine.c.c seriesRenderer = new org.achartengine.c.c();
            seriesRenderer.e();
            seriesRenderer.a(colors[i]);
            seriesRenderer.a(false);
            renderer.a(seriesRenderer);
        }
        return renderer;
    }

    // X axis spans the twelve months
    static void setupMonthAxes(org.achartengine.c.d renderer, String title, String xTitle, double maxY) {
        setupAxes(renderer, title, xTitle, 0.0D, 12D, maxY);
    }
}
