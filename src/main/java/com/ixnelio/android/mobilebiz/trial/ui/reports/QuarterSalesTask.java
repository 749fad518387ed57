/*
 * Loads the selected year's monthly sales cursor off the main thread, then hands it to the
 * fragment's showQuarterTotals on the main thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class QuarterSalesTask extends AsyncTask {

	final ReportSalesQuarterFragment fragment;

	QuarterSalesTask(ReportSalesQuarterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object... objects) {

		// Status codes are turned into names and joined with commas to limit which sales are
		// counted.
		String statusCodePlaceHolders = AppUtils.join(
				fragment.dataStore.getStatusNames(fragment.repository.getId(), new int[] { 6, 5, 4, 10,
						12, 11, 2 }), ",");

		Cursor cursor = fragment.dataStore.getMonthlySales(null, fragment.year + "",
				fragment.repository.getId(), statusCodePlaceHolders);

		return cursor;
	}

	@Override
	protected void onPostExecute(Object o) {
		Cursor cursor = (Cursor) o;
		fragment.showQuarterTotals(cursor);
	}

}
