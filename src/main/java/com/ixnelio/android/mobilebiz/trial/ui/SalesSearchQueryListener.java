/*
 * Search listener that re-runs the sales adapter's filter query on every text change and then
 * tells the activity the list was filtered.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class SalesSearchQueryListener
	implements android.support.v7.widget.SearchView.OnQueryTextListener {

	final SalesActivity activity;

	SalesSearchQueryListener(SalesActivity activity1) {
		activity = activity1;
	}

	@Override
	public final boolean onQueryTextChange(String s) {
		activity.adapter.getFilterQueryProvider().runQuery(s);
		activity.onListFiltered();
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit handling to the SearchView's default behavior.
		return false;
	}
}
