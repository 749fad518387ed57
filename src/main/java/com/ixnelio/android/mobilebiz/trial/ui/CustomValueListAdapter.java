/*
 * List adapter for custom fields. SimpleCursorAdapter first binds the from/to columns, then
 * getView reads the same row again from the cursor. It sets the name colour from the filter,
 * inactive and company checks, upper-cases the column text, and lists every record-type key the
 * session links to the field. Those keys are fetched once per displayed row.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CustomValueListAdapter extends SimpleCursorAdapter {
    final CustomValueListActivity activity;
    /**
     * Colours of the name view, taken from the first row bound, so that a recycled row already
     * turned grey or red can be reset to its normal colour.
     */
    private ColorStateList defaultNameColors;

    CustomValueListAdapter(CustomValueListActivity activity, Context context, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.list_customvalue, cursor, from, to);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int matched = 0;
        boolean isInactive = false;
        String string = "";
        // The superclass does the plain column binding and inflates a row when none is recycled;
        // in that case its result becomes the row used below.
        View boundView = super.getView(position, convertView, parent);
        if (convertView == null) {
            convertView = boundView;
        }

        TextView textView1 = (TextView) convertView.findViewById(R.id.text1);
        TextView textView2 = (TextView) convertView.findViewById(R.id.text2);
        TextView textView3 = (TextView) convertView.findViewById(R.id.text3);
        if (this.defaultNameColors == null) {
            this.defaultNameColors = textView1.getTextColors();
        }
        Cursor cursor = this.getCursor();
        // The cursor is moved explicitly because the values below are read straight from it rather
        // than from the bound views.
        cursor.moveToPosition(position);
        isInactive = AppUtils.getBoolean(cursor, "isinactive");
        String name = AppUtils.getString(cursor, "cf_name");
        String column = AppUtils.getString(cursor, "cf_col");
        AppUtils.getLong(cursor, "cac_company");
        long linkId = AppUtils.getLong(cursor, "_id");

        // One line per record type the field is linked to; note whether the current filter is among them
        for (String key : this.activity.session.getCustomFieldNames(this.activity.sessionState.getCompanyId(), linkId)) {
            // Joins keys with newlines, e.g. "sale" then "order" gives "sale\norder"; the
            // emptiness check keeps a newline off the front of the first key.
            string += (AppUtils.isNotEmpty(string) ? "\n" : "") + key;
            if (this.activity.recordType != null && key.equals(this.activity.recordType)) {
                matched = 1;
            }
        }

        // Trimmed and upper-cased after joining, so the example shows as SALE and ORDER on two
        // lines.
        string = AppUtils.trim(string).toUpperCase();
        textView1.setText(name);
        // The colour is reset first because rows are recycled. Later checks override earlier ones:
        // grey for a field not applied to the company beats red for inactive, and red beats grey
        // for a filter miss.
        textView1.setTextColor(this.defaultNameColors);
        // Greys the name only when a record-type filter is set and none of the field's keys
        // equalled it; with no filter this step changes nothing.
        if (AppUtils.isNotEmpty(this.activity.recordType) && matched == 0 && matched == 0) {
            textView1.setTextColor(Color.GRAY);
        }

        if (isInactive) {
            textView1.setTextColor(Color.RED);
        }

        if (!this.activity.session.isAppliedToCompany(linkId, this.activity.sessionState.getCompanyId())) {
            textView1.setTextColor(Color.GRAY);
        }

        textView2.setText(column.toUpperCase());
        textView3.setText(string);
        return convertView;
    }
}
