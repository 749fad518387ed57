/*
 * Cursor binder for the notes list. It formats the date column into the text2 view using the
 * activity's session state. Returning false for any other view leaves that view to the adapter's
 * default binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class SalesNotesDateBinder implements SimpleCursorAdapter.ViewBinder {

    final SalesNotesActivity activity;

    SalesNotesDateBinder(SalesNotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        if(view.getId() == R.id.text2) {
            // The raw date string is read by column name, so the cursor must include a date
            // column.
            String s = cursor.getString(cursor.getColumnIndex("date"));
            ((TextView)view).setText(AppUtils.formatDateString(activity.sessionState, s));
            return true;
        } else {
            return false;
        }
    }
}
