/*
 * Cursor binder for the pick list. The text3 view shows the trandate column as a date formatted
 * with the activity's session state. Every other view returns false, so the adapter binds it as
 * usual.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

final class SalesPickDateBinder implements SimpleCursorAdapter.ViewBinder {

    final SalesPickActivity activity;

    SalesPickDateBinder(SalesPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        if(view.getId() == R.id.text3) {
            Calendar calendar = AppUtils.getCalendar(cursor, "trandate");
            ((TextView)view).setText(AppUtils.formatDate(activity.sessionState, calendar.getTime()));
            return true;
        } else {
            return false;
        }
    }
}
