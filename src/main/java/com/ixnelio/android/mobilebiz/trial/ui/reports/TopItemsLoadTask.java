/*
 * Loads the top-selling items for the fragment's period on a background thread, as invoices and
 * cash sales sorted by sold profit in descending order. It then hands the resulting cursor to
 * showItems on the UI thread and closes it afterwards.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Loads the top selling items by profit for the fragment's period.
 */
final class TopItemsLoadTask extends AsyncTask {

	private final ReportTopItemsFragment f;

	TopItemsLoadTask(ReportTopItemsFragment f) {
		this.f = f;
	}

	@Override
	protected final Object doInBackground(
			Object... dataToBackgroundThread) {

		// The column list is the report columns for the listed ids in that order, joined with
		// commas.
		String columns = AppUtils
				.join(this.f.dataStore.getReportColumns(this.f.repository
						.getId(), new int[] { 6, 5, 4, 2, 10, 12, 11 }), ",");

		SalesSearchFilter searcher = new SalesSearchFilter();
		searcher.setTranDate(
				this.f.period);

		// Rows are ordered by sold profit in descending order, so the first row has the highest
		// profit.
		searcher.setSort1("soldprofit desc");

		searcher.setMaxResult("");
		searcher.setCols(columns);

		searcher.setType("invoice,cashsale");

		return this.f.dataStore
				.queryTopItems(this.f.repository.getId(),
						searcher);
	}

	@Override
	protected final void onPostExecute(Object aResult) {
		Cursor c = (Cursor) aResult;

		// The finally block closes the cursor even if showItems throws, so showItems must not keep
		// the cursor for later use; a null result is passed to it unchanged.
		try {
			this.f.showItems(c);
		} finally {

			if (c != null)
				c.close();

		}
	}
}
