/*
 * Binds report list rows from the cursor. text1 gets the title in a weight set by rpt_parent, and
 * text2 gets "Show" or "Don't show" from rpt_dboard. It returns true only for those two view ids,
 * so the adapter binds any other view itself.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ReportsViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ReportsActivity activity;
    ReportsViewBinder(ReportsActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean handled = false;
        if (view.getId() == R.id.text1) {
            long parentId = AppUtils.getLong(cursor, "rpt_parent");
            String title = AppUtils.getString(cursor, "rpt_title");
            // top-level reports are shown in bold
            if (parentId == 0) {
                ((TextView) view).setTypeface(null, Typeface.BOLD);
                view.getParent();
            } else {
                ((TextView) view).setTypeface(null, Typeface.NORMAL);
            }
            ((TextView) view).setText(title);
            handled = true;
        } else if (view.getId() == R.id.text2) {
            boolean status = AppUtils.getBoolean(cursor, "rpt_dboard");
            ((TextView) view).setText(status ? "Show" : "Don't show");
            handled = true;
        }
        return handled;
    }
}
