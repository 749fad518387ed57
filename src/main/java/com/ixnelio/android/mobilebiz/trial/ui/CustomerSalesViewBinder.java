/*
 * View binder for the customer sales list. It formats the transaction date into text3 using the
 * session state's date settings, and the transaction amount into text2 with the session's money
 * format.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CustomerSalesViewBinder implements SimpleCursorAdapter.ViewBinder {
    final CustomerSalesActivity activity;

    CustomerSalesViewBinder(CustomerSalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The branch depends only on the view id, so both trandate and tranamount must be in the
        // cursor; columnIndex is not consulted.
        int viewId = view.getId();
        TextView amount;
        if (viewId == R.id.text3) {
            String tranDate = cursor.getString(cursor.getColumnIndex("trandate"));
            amount = (TextView) view;
            amount.setText(AppUtils.formatDateString(this.activity.sessionState, tranDate));
            return true;
        } else {
            if (viewId == R.id.text2) {
                double tranAmount = cursor.getDouble(cursor.getColumnIndex("tranamount"));
                amount = (TextView) view;
                amount.setText(AppUtils.getMoneyFormat(this.activity.session).format(tranAmount));
                return true;
            } else {
                // False hands every other view back to SimpleCursorAdapter for its usual text
                // binding.
                return false;
            }
        }
    }
}
