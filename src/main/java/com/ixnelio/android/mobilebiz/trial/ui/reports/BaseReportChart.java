package com.ixnelio.android.mobilebiz.trial.ui.reports;

import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;

import java.util.List;

public abstract class BaseReportChart extends BaseFragment {

    protected boolean compact;

    /**
     * Each title takes the list entry at the same index, so the list must be at least as long as
     * titleArray.
     */
    protected static org.achartengine.b.e buildSeries(String titleArray[], List<double[]> list) {
        org.achartengine.b.e dataSet = new org.achartengine.b.e();
        int i;
        int j;
        int k;

        j = titleArray.length;
        i = 0;
        k = i;
        while (k < j) {
            String titles = titleArray[k];
            org.achartengine.b.a_2 series = new org.achartengine.b.a_2(titles);
            double values[] = (double[]) list.get(i);
            for (int l = values.length, m = 0; m < l; m++) {
                double d = values[m];
                series.a(d);
            }
            dataSet.a(series.b());
            i++;
            k++;
        }
        return dataSet;

    }

    protected final org.achartengine.c.d buildRenderer(int colors[]) {
        org.achartengine.c.d multipleSeriesRenderer = new org.achartengine.c.d();
        multipleSeriesRenderer.d(0.2F);
        for (int j = 0, k = colors.length; j < k; j++) {
            int color = colors[j];
            org.achartengine.c.c seriesRenderer = new org.achartengine.c.c();
            seriesRenderer.a(color);
            multipleSeriesRenderer.a(seriesRenderer);
        }

        return multipleSeriesRenderer;
    }

    /**
     * Compact mode doubles the point size from 3 to 6. pointStyles must have at least as many
     * entries as colors.
     */
    protected final org.achartengine.c.d buildStyledRenderer(int colors[], org.achartengine.a.j pointStyles[]) {
        float f;
        if (compact) {
            f = 6F;
        } else {
            f = 3F;
        }
        org.achartengine.c.d multipleSeriesRenderer = new org.achartengine.c.d();


        multipleSeriesRenderer.Z();
        multipleSeriesRenderer.a(20F);
        multipleSeriesRenderer.b(15F);
        multipleSeriesRenderer.c(15F);

        multipleSeriesRenderer.au();
        multipleSeriesRenderer.a(new int[]{20, 30, 15, 20});

        int i = colors.length;
        for (int j = 0; j < i; j++) {

            org.achartengine.c.f seriesRenderer = new org.achartengine.c.f();
            seriesRenderer.a(colors[j]);
            seriesRenderer.a(pointStyles[j]);
            seriesRenderer.a(f);
            multipleSeriesRenderer.a(seriesRenderer);
        }
        return multipleSeriesRenderer;
    }
}
