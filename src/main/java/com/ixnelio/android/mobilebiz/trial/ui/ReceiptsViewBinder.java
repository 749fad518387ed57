/*
 * Binds rows of a receipts-and-bills list. Four of a row's text views get custom content from the
 * cursor, and SimpleCursorAdapter handles every other view itself. The transaction type decides
 * whether the quantity and status lines appear. Amounts use the session's money format, and dates
 * use the session state's date format.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

final class ReceiptsViewBinder implements SimpleCursorAdapter.ViewBinder {

    final ReceiptsAndBillsActivity activity;

    ReceiptsViewBinder(ReceiptsAndBillsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The type is read on every call, which means once for each view that gets bound.
        String type = AppUtils.getString(cursor, "trantype");
        boolean bounded;

        // The quantity is shown only for receipt types, and the view is hidden for all others.
        // Setting VISIBLE again matters because list rows are reused.
        if (view.getId() == R.id.text2) {
            if (AppUtils.isReceipt(type)) {
                double qty = AppUtils.getDouble(cursor, "TOTAL_QTY");
                // A TOTAL_QTY of 3 is passed through formatQty and shown after the "Received Qty:
                // " label.
                String qtyString = "Received Qty: " + AppUtils.formatQty(qty);
                ((TextView) view).setText(qtyString);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            bounded = true;
        } else if (view.getId() == R.id.text3) {
            if (AppUtils.hasStatus(type)) {
                String status = AppUtils.getString(cursor, "STATUS_NAME");
                ((TextView) view).setText(status);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            bounded = true;
        } else if (view.getId() == R.id.text4) {
            double amount = AppUtils.getDouble(cursor, "tranamount");
            // The amount goes through the session's money format first and then through
            // formatCurrency.
            String formatted = AppUtils.getMoneyFormat(activity.session).format(amount);
            ((TextView) view).setText(AppUtils.formatCurrency(formatted));
            bounded = true;
        } else if (view.getId() == R.id.text5) {
            Calendar calendar = AppUtils.getCalendar(cursor, "trandate");
            ((TextView) view).setText(AppUtils.formatDate(activity.sessionState, calendar.getTime()));
            bounded = true;
        } else {
            // Returning false tells SimpleCursorAdapter to bind this view itself; true means the
            // view was handled here.
            bounded = false;
        }

        return bounded;
    }
}
