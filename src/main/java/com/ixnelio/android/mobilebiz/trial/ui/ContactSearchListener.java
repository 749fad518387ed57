/*
 * Passes each change to the ContactsActivity search text into the adapter's filter query provider.
 * Submitting the search is left to SearchView.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

final class ContactSearchListener implements android.support.v7.widget.SearchView.OnQueryTextListener {

	final ContactsActivity activity;
	
	ContactSearchListener(ContactsActivity ui) {
		activity = ui;
	}
	
	@Override
	public final boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// runQuery re-binds the list to the new cursor itself.
		activity.adapter.getFilterQueryProvider().runQuery(newText);
		// Returning false lets SearchView also apply its default handling for the change.
		return false;
	}

	
}
