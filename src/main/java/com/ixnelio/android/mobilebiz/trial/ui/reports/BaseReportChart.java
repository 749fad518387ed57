/*
 * Turns raw report numbers into achartengine objects for chart fragments. buildSeries wraps titles
 * and value arrays, matched by index, into a dataset. buildRenderer makes plain colored renderers
 * for bars, and buildStyledRenderer makes line renderers with point styles and fixed text sizes.
 * Subclasses set compact before calling buildStyledRenderer, because compact decides the line
 * thickness there.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;

import java.util.List;

public abstract class BaseReportChart extends BaseFragment {

    protected boolean compact;

    /**
     * Builds one series per title from the array at the same index of list, so list needs at least
     * as many arrays as titleArray has titles; for titles {"A","B"} and arrays {1,2},{3}, series A
     * gets two points and B gets one.
     */
    protected static org.achartengine.model.XYMultipleSeriesDataset buildSeries(String titleArray[], List<double[]> list) {
        org.achartengine.model.XYMultipleSeriesDataset dataSet = new org.achartengine.model.XYMultipleSeriesDataset();
        int i;
        int j;
        int k;

        j = titleArray.length;
        i = 0;
        k = i;
        while (k < j) {
            String titles = titleArray[k];
            org.achartengine.model.CategorySeries series = new org.achartengine.model.CategorySeries(titles);
            double values[] = (double[]) list.get(i);
            for (int l = values.length, m = 0; m < l; m++) {
                double d = values[m];
                series.add(d);
            }
            dataSet.addSeries(series.toXYSeries());
            i++;
            k++;
        }
        return dataSet;

    }

    /**
     * Adds one SimpleSeriesRenderer per color in color order, so the dataset series at the same
     * index takes that color; bar spacing is fixed at 0.2.
     */
    protected final org.achartengine.renderer.XYMultipleSeriesRenderer buildRenderer(int colors[]) {
        org.achartengine.renderer.XYMultipleSeriesRenderer multipleSeriesRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        multipleSeriesRenderer.setBarSpacing(0.2F);
        for (int j = 0, k = colors.length; j < k; j++) {
            int color = colors[j];
            org.achartengine.renderer.SimpleSeriesRenderer seriesRenderer = new org.achartengine.renderer.SimpleSeriesRenderer();
            seriesRenderer.setColor(color);
            multipleSeriesRenderer.addSeriesRenderer(seriesRenderer);
        }

        return multipleSeriesRenderer;
    }

    /**
     * pointStyles is read at the same index as colors, so it must be at least as long; every
     * series uses the same line width chosen from compact.
     */
    protected final org.achartengine.renderer.XYMultipleSeriesRenderer buildStyledRenderer(int colors[], org.achartengine.chart.PointStyle pointStyles[]) {
        float f;
        if (compact) {
            f = 6F;
        } else {
            f = 3F;
        }
        org.achartengine.renderer.XYMultipleSeriesRenderer multipleSeriesRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();


        multipleSeriesRenderer.setAxisTitleTextSize(16);
        multipleSeriesRenderer.setChartTitleTextSize(20F);
        multipleSeriesRenderer.setLabelsTextSize(15F);
        multipleSeriesRenderer.setLegendTextSize(15F);

        multipleSeriesRenderer.setPointSize(5f);
        multipleSeriesRenderer.setMargins(new int[]{20, 30, 15, 20});

        int i = colors.length;
        for (int j = 0; j < i; j++) {

            org.achartengine.renderer.XYSeriesRenderer seriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
            seriesRenderer.setColor(colors[j]);
            seriesRenderer.setPointStyle(pointStyles[j]);
            seriesRenderer.setLineWidth(f);
            multipleSeriesRenderer.addSeriesRenderer(seriesRenderer);
        }
        return multipleSeriesRenderer;
    }
}
