/*
 * Cursor view binder for the customer payments list. It formats two views itself: text3 shows
 * trandate formatted by the session state's date settings, and text2 shows tranamount in the
 * session's money format.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CustomerPaymentsViewBinder implements SimpleCursorAdapter.ViewBinder {
    final CustomerPaymentsActivity activity;

    CustomerPaymentsViewBinder(CustomerPaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Matching is by view id, not columnIndex, so the cursor must have trandate and tranamount
        // columns whichever column is mapped to these views.
        int viewId = view.getId();
        TextView textView;
        if (viewId == R.id.text3) {
            String tranDate = cursor.getString(cursor.getColumnIndex("trandate"));
            textView = (TextView) view;
            textView.setText(AppUtils.formatDateString(this.activity.sessionState, tranDate));
            return true;
        } else {
            if (viewId == R.id.text2) {
                double amount = cursor.getDouble(cursor.getColumnIndex("tranamount"));
                textView = (TextView) view;
                textView.setText(AppUtils.getMoneyFormat(this.activity.session).format(amount));
                return true;
            } else {
                // Returning false makes SimpleCursorAdapter bind any other view with its default
                // text binding.
                return false;
            }
        }
    }
}
