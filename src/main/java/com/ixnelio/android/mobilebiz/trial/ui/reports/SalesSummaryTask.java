/*
 * Background load of sales totals for the fragment's current repository and date range.
 * doInBackground reads one summary row and formats the amounts with the fragment's amountFormat;
 * onPostExecute hands the resulting map, or null when the query returns no row, to
 * SalesHistoryFragment.showTotals on the UI thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

final class SalesSummaryTask extends AsyncTask {
    final SalesHistoryFragment fragment;

    SalesSummaryTask(SalesHistoryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        Object obj = null;
        // rangeStart and rangeEnd are read when the task runs, so they must be set before it is
        // executed.
        Cursor cursor = fragment.dataStore.getSalesSummaryCursor(fragment.repository.getId(), fragment.rangeStart, fragment.rangeEnd);
        if(cursor.moveToFirst()) {
            obj = new HashMap();
            double d = AppUtils.getDouble(cursor, "maxsales");
            double d1 = AppUtils.getDouble(cursor, "totalsales");
            double d2 = AppUtils.getDouble(cursor, "averagedaytotal");
            double d3 = AppUtils.getDouble(cursor, "averagesales");
            // The sales count is kept as the raw string from the cursor; only the four money
            // values are formatted.
            String s = AppUtils.getString(cursor, "salescount");
            ((Map) (obj)).put("maxsales", fragment.amountFormat.format(d));
            ((Map) (obj)).put("totalsales", fragment.amountFormat.format(d1));
            ((Map) (obj)).put("averagesales", fragment.amountFormat.format(d3));
            ((Map) (obj)).put("averagedaytotal", fragment.amountFormat.format(d2));
            ((Map) (obj)).put("salescount", s);
        }
        cursor.close();
        return obj;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap hashmap = (HashMap) obj;
        // The map may be null when no summary row was found.
        SalesHistoryFragment.showTotals(fragment, hashmap);
    }
}
