/*
 * Shows the fixed list of summary reports as a grid. onCreate loads the names from an array
 * resource before the view exists; onViewCreated gives them to a ReportGridAdapter and attaches
 * SummaryItemClickListener, which reads the same array by tapped position. onPrepareOptionsMenu
 * hides the chart and saved-report menu groups.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;

public final class SummaryReportsFragment extends BaseFragment {

    String reportNames[];

    public SummaryReportsFragment() {
        super();
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be loaded before onViewCreated, which passes this array to the adapter.
        reportNames = getResources().getStringArray(R.array.list_rpt_summary_reports);
        // Options menu participation is what makes the framework call onPrepareOptionsMenu, which
        // hides the menu groups.
        setHasOptionsMenu(true);
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
    }

    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.fragment_rpt_dashboard_summaryreports, null);
    }

    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.menu_group_charts, false);
        menu.setGroupVisible(R.id.menu_group_savedreports, false);
    }

    public final void onViewCreated(View view, Bundle bundle) {
        ReportGridAdapter adapter = new ReportGridAdapter(getActivity(), reportNames);
        GridView gridview = (GridView) view.findViewById(R.id.list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new SummaryItemClickListener(this));
    }

}
