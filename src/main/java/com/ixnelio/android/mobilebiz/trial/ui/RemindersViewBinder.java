/*
 * Binds one reminder row from a cursor. It writes all three text views of the row, whichever view
 * or column triggered the call. The third view shows a relative due-date label, which turns a
 * fixed colour when it falls below the activity's warnDays threshold.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

final class RemindersViewBinder implements SimpleCursorAdapter.ViewBinder {
    final RemindersActivity activity;
    RemindersViewBinder(RemindersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The three texts are found through the bound view's parent, so every call rewrites the
        // whole row.
        View parent = (View) view.getParent();
        TextView text1 = (TextView) parent.findViewById(R.id.text1);
        TextView text2 = (TextView) parent.findViewById(R.id.text2);
        TextView text3 = (TextView) parent.findViewById(R.id.text3);
        // Both dates have their time cleared, so the difference counts whole days only.
        Calendar txnDt = AppUtils.clearTime(AppUtils.getCalendar(cursor, "tranduedate"));
        Calendar now = AppUtils.clearTime(Calendar.getInstance());
        // days between the due date and today, negative when overdue
        double diff = (txnDt.getTimeInMillis() - now.getTimeInMillis()) / 8.64E07;
        // Rounding the absolute value to the nearest whole day before restoring the sign keeps rounding
        // symmetric, e.g. -1.04 becomes -1.
        int numberOfDays = (int) Math.round(Math.abs(diff));
        if (diff < 0.0) {
            numberOfDays *= -1;
        }
        // The label is built in three steps. For example, 5 gives "5 days left" and -3 gives "3
        // days ago". The third step then replaces -1, 1 and 0 with "Yesterday", "Tomorrow" and
        // "Today".
        String daysLeft = numberOfDays > 0 ? String.valueOf(Math.abs(numberOfDays)) + " days left" : "Today";
        String daysAgo = numberOfDays < 0 ? String.valueOf(Math.abs(numberOfDays)) + " days ago" : daysLeft;
        daysAgo = numberOfDays == -1 ? "Yesterday" : numberOfDays == 1 ? "Tomorrow" : numberOfDays == 0 ? "Today" : daysAgo;
        // Despite its name, tranDt holds the entityid column, and that value is shown in text1.
        String tranDt = AppUtils.getString(cursor, "entityid");
        String tranId = AppUtils.getString(cursor, "tranid");
        double tranAmount = AppUtils.getDouble(cursor, "tranamount");
        text1.setText(tranDt);
        text2.setText(String.valueOf(tranId) + "   " + this.activity.numberFormat.format(tranAmount));
        text3.setText(daysAgo);
        // The check uses the signed day count, so overdue rows are always below any non-negative
        // warnDays.
        if (numberOfDays < this.activity.warnDays) {
            text3.setTextColor(-65536);
        } else {
            // The colour is reset from text2 because the cursor adapter reuses row views, and a
            // colour set for an earlier row would otherwise stay.
            text3.setTextColor(text2.getTextColors());
        }
        // Returning true tells the adapter the view is fully bound, so it does no binding of its
        // own.
        return true;
    }
}
