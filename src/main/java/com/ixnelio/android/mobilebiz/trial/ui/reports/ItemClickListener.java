/*
 * Opens the report behind a tapped grid cell: it fetches the SavedReport at the tapped position
 * and hands its id and type to AppUtils.openReport.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;
import android.widget.AdapterView;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ReportsFragment fragment;

    ItemClickListener(ReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // The position indexes the grid's current adapter, which refreshGrid replaces with a
        // freshly loaded list, so the item matches what is displayed.
        SavedReport savedreport = (SavedReport)fragment.gridView.getAdapter().getItem(i);
        AppUtils.openReport(fragment.getActivity(), savedreport.id, savedreport.type);
    }
}
