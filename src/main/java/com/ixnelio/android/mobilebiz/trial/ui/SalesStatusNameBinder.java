/*
 * Cursor binder that fills text1 with the status name followed by its probability in parentheses,
 * formatted by the activity's decimalFormat. Other views return false and get default binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

final class SalesStatusNameBinder implements SimpleCursorAdapter.ViewBinder {

    final SalesStatusActivity activity;

    SalesStatusNameBinder(SalesStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        if(view.getId() == R.id.text1) {
            String s = cursor.getString(cursor.getColumnIndex("name"));
            // Example: with the name Won and a probability that the format prints as 75, the text
            // reads "Won (75 %) " with a trailing space.
            double d = cursor.getDouble(cursor.getColumnIndex("probability"));
            ((TextView)view).setText(String.valueOf(s) + " (" + activity.decimalFormat.format(d) + " %) ");
            return true;
        } else {
            return false;
        }
    }
}
