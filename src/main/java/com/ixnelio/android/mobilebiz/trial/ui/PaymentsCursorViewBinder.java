/*
 * Formats two columns of the payments list: the date column goes through AppUtils.formatDateString
 * with the session state and the amount column through the activity's numberFormat.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PaymentsCursorViewBinder implements SimpleCursorAdapter.ViewBinder
{

	PaymentsCursorViewBinder(PaymentsActivity paymentsActivity)
    {
    	super();
    	activity = paymentsActivity;
    }

    final PaymentsActivity activity;

    @Override
	public boolean setViewValue(View view, Cursor cursor, int i)
    {
        // Matching is by the id of the target view, not by the column index i.
        switch (view.getId())
        {
            case R.id.text3:
                String s = cursor.getString(cursor.getColumnIndex("trandate"));
                ((TextView)view).setText(AppUtils.formatDateString(activity.sessionState, s));
                // Returning true tells SimpleCursorAdapter this view is already bound.
                return true;

            case R.id.text2:
                double d = cursor.getDouble(cursor.getColumnIndex("tranamount"));
                ((TextView)view).setText(activity.numberFormat.format(d));
                // Falls through to the shared return true below, the same result as the date case.
                break;

            default:
                // Any other view is left to SimpleCursorAdapter's default binding.
                return false;
        }
        return true;
    }
}
