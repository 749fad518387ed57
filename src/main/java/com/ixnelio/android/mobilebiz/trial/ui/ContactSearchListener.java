package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Runs the filter query on each new search text and then refreshes the list.
 */
final class ContactSearchListener implements android.support.v7.widget.o {

	final ContactsActivity activity;
	
	ContactSearchListener(ContactsActivity ui) {
		activity = ui;
	}
	
	@Override
	public final boolean a(String newText) {
		activity.adapter.getFilterQueryProvider().runQuery(newText);
	    activity.refreshList();
		// Returning false leaves the event open to default handling.
		return false;
	}

	
}
