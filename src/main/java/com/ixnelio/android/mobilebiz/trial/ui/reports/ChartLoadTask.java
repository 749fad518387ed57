/*
 * Loads chart data off the main thread and swaps it into the fragment's chart container.
 * onPreExecute shows the placeholder view passed in, and doInBackground loads empty or real data
 * depending on chartReportType. onPostExecute then builds the chart, stores it in
 * fragment.chartView and replaces the placeholder; clicking that chart reloads it.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnelio.android.mobilebiz.trial.R;

import java.util.List;

final class ChartLoadTask extends AsyncTask<Void, Void, Object> {
    final SalesGraphFragment fragment;

    private FrameLayout chartContainer;

    private final View chartView;

    private final boolean includeAll;

    ChartLoadTask(SalesGraphFragment salesGraphFragment, View view, boolean flag) {
        super();

        fragment = salesGraphFragment;
        chartView = view;
        includeAll = flag;
    }

    protected final Object doInBackground(Void... params) {
        // Report type 3 takes the empty-chart path here and again in onPostExecute, so both checks
        // must stay in step.
        if (fragment.chartReportType == 3) {
            return SalesGraphFragment.loadEmptyChartData();
        } else {
            return SalesGraphFragment.loadChartData(fragment, includeAll);
        }
    }

    protected final void onPostExecute(Object obj) {
        try {
            if (fragment.chartReportType == 3) {
                fragment.chartView = SalesGraphFragment.buildEmptyChartView(fragment);
            } else {
                List list = (List) obj;
                fragment.chartView = SalesGraphFragment.buildChartView(fragment, list);
            }
            fragment.chartView.setOnClickListener(new ChartClickListener(this));
            chartContainer.removeAllViews();
            chartContainer.addView(fragment.chartView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        // The fragment's view must exist when the task starts, because the container is looked up
        // here.
        chartContainer = (FrameLayout) fragment.getView().findViewById(R.id.chart);
        chartContainer.removeAllViews();
        chartContainer.addView(chartView);
    }
}
