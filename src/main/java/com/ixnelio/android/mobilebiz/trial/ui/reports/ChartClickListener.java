/*
 * Click handler for a loaded chart view; it asks SalesGraphFragment to reload the chart of the
 * fragment that owns the given load task.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;

final class ChartClickListener implements android.view.View.OnClickListener {

    final ChartLoadTask task;

    ChartClickListener(ChartLoadTask chartloadtask) {
        super();
        task = chartloadtask;
    }

    public final void onClick(View view) {
        SalesGraphFragment.reloadChart(task.fragment);
    }
}
