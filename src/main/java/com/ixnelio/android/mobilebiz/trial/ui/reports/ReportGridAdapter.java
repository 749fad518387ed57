/*
 * Grid adapter that shows each string of a fixed array in a simple_grid_item cell, one cell per
 * element, with the position used as the item id.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

public final class ReportGridAdapter extends BaseAdapter {

    private Context context;

    private String items[];

    private int itemLayoutId;

    private int textViewId;

    public ReportGridAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        itemLayoutId = R.layout.simple_grid_item;
        textViewId = R.id.text1;
    }

    public final int getCount() {
        return items.length;
    }

    public final Object getItem(int position) {
        // position must lie within the array; getCount gives the bound.
        return items[position];
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        String item = (String) getItem(position);
        android.view.View view = convertView;
        // A recycled view is reused as it is and only its text changes; a new view is inflated
        // only when none is passed in.
        if (convertView == null)
            view = LayoutInflater.from(context).inflate(itemLayoutId, null);
        ((TextView) view.findViewById(textViewId)).setText(item);
        return view;
    }
}
