/*
 * List adapter that loads a customer's projects once, in its constructor, and then serves rows
 * from memory. The constructor queries the session for the current company and customer with the
 * given filter and sort. It turns each cursor row into a CustomerProjectRow, with the start date
 * formatted or replaced by a not-set label, then closes the cursor. Data changes therefore need a
 * new adapter.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public final class CustomerProjectsAdapter extends BaseAdapter {
    final CustomerProjectsActivity activity;
    private ArrayList<CustomerProjectRow> items;

    CustomerProjectsAdapter(CustomerProjectsActivity activity, String filter, String sort) {
        super();
        this.items = new ArrayList();
        this.activity = activity;
        Cursor cursor = activity.session.getProjects(activity.sessionState.getCompanyId(), activity.customerId, filter, sort);
        // On an empty result moveToFirst fails and the list stays empty, so getCount is 0; the
        // cursor is still closed below.
        if (cursor.moveToFirst()) {
            int row = 0;

            for (int numRows = cursor.getCount(); row < numRows; ++row) {
                cursor.moveToPosition(row);
                long _id = AppUtils.getLong(cursor, "_id");
                String pr_name = AppUtils.getString(cursor, "pr_name");
                String status = AppUtils.getString(cursor, "STATUS_NAME");
                // The not-set label is the default and is replaced only when pr_startdate yields a
                // Calendar.
                String startDateStr = activity.getString(R.string.notset);
                Calendar startDate = AppUtils.getCalendar(cursor, "pr_startdate");
                if (startDate != null) {
                    startDateStr = AppUtils.formatDate(activity.sessionState, startDate.getTime());
                }
                items.add(new CustomerProjectRow(activity, _id, pr_name,
                        status, startDateStr));
            }
        }

        cursor.close();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the row position, not the project's _id; to reach the project, read the id of
        // the object returned by getItem.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent when nothing is recycled; recycled rows are reused, and
            // all three texts are overwritten below so no old values remain.
            convertView = this.activity.getLayoutInflater().inflate(R.layout.row_3text, (ViewGroup) null);
        }

        CustomerProjectRow row = this.items.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.text1);
        TextView text2View = (TextView) convertView.findViewById(R.id.text2);
        TextView text3View = (TextView) convertView.findViewById(R.id.text3);
        nameView.setText(row.name);
        text2View.setText(row.status);
        text3View.setText(row.startDate);
        return convertView;
    }
}
