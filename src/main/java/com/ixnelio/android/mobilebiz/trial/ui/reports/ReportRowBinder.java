/*
 * Binds each row of the saved-reports list: the first text view gets the report title, bold or
 * normal by its parent id, and the second gets the dashboard flag shown as a fixed label.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ReportRowBinder implements android.widget.SimpleCursorAdapter.ViewBinder {

    final SavedReportsFragment fragment;

    ReportRowBinder(SavedReportsFragment savedreportsfragment) {
        super();
        fragment = savedreportsfragment;
    }

    /**
     * Returning true tells SimpleCursorAdapter the view is already bound; false for any other view
     * id leaves that view to the adapter's default binding.
     */
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        // Columns are read by name, so the cursor must contain rpt_parent, rpt_title and
        // rpt_dboard.
        int viewId = view.getId();
        if (viewId == R.id.text1) {
            String reportname = null;
            long parentId = AppUtils.getLong(cursor, "rpt_parent");
            reportname = AppUtils.getString(cursor, "rpt_title");
            // A parent of 0 marks a top-level report, drawn bold; copies with a parent are drawn
            // normal.
            if (parentId == 0L) {
                ((TextView) view).setTypeface(null, Typeface.BOLD);
                view.getParent();
            } else {
                ((TextView) view).setTypeface(null, Typeface.NORMAL);
            }
            ((TextView) view).setText(reportname);
            return true;

        } else if (viewId == R.id.text2) {
            boolean flag = AppUtils.getBoolean(cursor, "rpt_dboard");
            String str = flag ? "Show" : "Don't show";
            ((TextView) view).setText(str);
            return true;
        } else {
            return false;
        }
    }
}
