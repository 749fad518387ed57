package com.ixnelio.android.mobilebiz.trial.ui.pickers;

import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Runs the item search off the UI thread and installs a fresh adapter over the resulting cursor.
 */
final class ItemSearchTask extends AsyncTask {
	final ItemPickerFragment fragment;
	private Cursor resultCursor;

	ItemSearchTask(ItemPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Reads the EditText from the background thread, so it sees whatever text is present when
		// the task runs.
		String search = this.fragment.searchField.getText().toString();
		this.resultCursor = this.fragment.dataStore.searchItems(
				this.fragment.repository.getCompanyId(), search, true);
		return true;
	}

	@Override
	protected final void onPostExecute(Object result) {
		ItemCursorAdapter adapter = new ItemCursorAdapter(fragment,
				this.fragment.getActivity(), this.resultCursor);
		this.fragment.itemList.setAdapter(adapter);
	}
}
