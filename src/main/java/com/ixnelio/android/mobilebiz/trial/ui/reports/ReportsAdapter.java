/*
 * Grid adapter over the fragment's saved reports. The list is read once from loadSavedReports when
 * the adapter is built, so the fragment shows new data by replacing the adapter. Each cell shows
 * the title and, for reports with a summary, the result count.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

import java.util.ArrayList;

public final class ReportsAdapter extends BaseAdapter {
    final ReportsFragment fragment;
    private ArrayList<SavedReport> reports;

    ReportsAdapter(ReportsFragment fragment) {
        super();
        this.fragment = fragment;
        // Loaded only here; later database changes appear only through a new adapter.
        reports = fragment.loadSavedReports();
    }

    @Override
    public final int getCount() {
        return reports.size();
    }

    @Override
    public final Object getItem(int i) {
        return reports.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Returning the database id makes AdapterContextMenuInfo.id in the fragment's context menu
        // the report's row id.
        return reports.get(i).id;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        TextView textview;
        TextView textview1;
        // A recycled cell is reused as is; inflation happens only for a new one.
        if(view == null)
            view = fragment.getLayoutInflater(null).inflate(R.layout.list_item_rpt_dashboard_savedreport, null);
        textview = (TextView)view.findViewById(R.id.text1);
        textview1 = (TextView)view.findViewById(R.id.text2);
        SavedReport savedreport = (SavedReport)getItem(i);
        textview.setText(savedreport.title);
        textview1.setText(String.valueOf(savedreport.count));
        int j;
        // 0 is View.VISIBLE and 8 is View.GONE, so the count is removed from layout when the
        // report has no summary.
        if(savedreport.hasSummary)
            j = 0;
        else
            j = 8;
        textview1.setVisibility(j);
        // System reports are drawn in blue, user reports in gray.
        if(savedreport.isSystem)
            textview.setTextColor(fragment.getResources().getColor(R.color.android_blue));
        else
            textview.setTextColor(fragment.getResources().getColor(R.color.gray));
        return view;
    }
}
