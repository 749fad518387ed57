package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Loads the top customers by sales total for the fragment's period.
 */
final class TopCustomersLoadTask extends AsyncTask {

	private final ReportTopCustomersFragment fragment;

	TopCustomersLoadTask(ReportTopCustomersFragment context) {
		this.fragment = context;
	}

	@Override
	protected final Object doInBackground(Object... dataToBackgroundThread) {

		String columns = AppUtils.join(fragment.dataStore.getReportColumns(
				fragment.repository.getId(), new int[] { 6, 5, 4, 2, 10, 12, 11 }),
				",");

		// filter
		SalesSearchFilter searcher = new SalesSearchFilter();
		searcher.setTranDate(fragment.period);

		searcher.setSort1("totalamt desc");

		// An empty limit is passed to the filter as a string.
		searcher.setMaxResult("");
		searcher.setCols(columns);

		searcher.setType("invoice,cashsale");

		return fragment.dataStore.queryTopCustomers(fragment.repository
				.getId(), searcher);
	}

	/**
	 * Binds the loaded rows to the fragment on the UI thread and closes the
	 * cursor.
	 */
	@Override
	protected final void onPostExecute(Object aResult) {
		// Cursor ownership passes to this method, which closes it even if binding throws.
		Cursor cursor = (Cursor) aResult;

		try {
			fragment.showCustomers(cursor);
		} finally {

			if (cursor != null)
				cursor.close();

		}
	}
}
