/*
 * Binds status rows for the change status screen. The text1 view gets the name, with the
 * probability and a percent sign appended when the probability is not empty. The text2 view is
 * cleared, and any other view is left to the adapter by returning false.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class StatusChangeViewBinder
    implements SimpleCursorAdapter.ViewBinder
{

    final SalesChangeStatusActivity activity;

    StatusChangeViewBinder(SalesChangeStatusActivity Activityname)
    {
        activity = Activityname;
    }

    public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        boolean flag;
        int viewId;
        // A true result tells SimpleCursorAdapter that this view has already been bound here.
        flag = true;
        viewId = view.getId();
        if (viewId == R.id.text1) {
        	TextView textview = (TextView)view;
        	String name = AppUtils.getString(cursor, "name");
        	String probability = AppUtils.getString(cursor, "probability");
        	Object text;
        	// A name "Won" with probability "90" shows "Won - 90%", while an empty probability
        	// shows just "Won".
        	if (!AppUtils.isEmpty(probability))
        		text = String.valueOf(name) + " - " + probability + "%";
        	else
        		text = name;
        	textview.setText(((CharSequence) (text)));
        } else if(viewId == R.id.text2) {
        	((TextView)view).setText("");
        } else {
        	// Returning false makes SimpleCursorAdapter bind this view with its default handling.
        	flag = false;
        }
        return flag;
    }
}
