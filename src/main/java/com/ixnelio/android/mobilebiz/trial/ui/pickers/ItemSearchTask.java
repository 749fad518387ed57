/*
 * Searches the data store for items of the current company that match the search text, then
 * installs the result in the picker list. The query runs off the UI thread. The adapter swap and
 * the closing of the old cursor run on the UI thread in onPostExecute.
 */
package com.ixnelio.android.mobilebiz.trial.ui.pickers;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;

final class ItemSearchTask extends AsyncTask {
	final ItemPickerFragment fragment;
	private Cursor resultCursor;

	ItemSearchTask(ItemPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String search = this.fragment.searchField.getText().toString();
		this.resultCursor = this.fragment.dataStore.searchItems(
				this.fragment.repository.getCompanyId(), search, true);
		// onPostExecute does not use this return value.
		return true;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Object previous = this.fragment.itemList.getAdapter();
		ItemCursorAdapter adapter = new ItemCursorAdapter(fragment,
				this.fragment.getActivity(), this.resultCursor);
		this.fragment.itemList.setAdapter(adapter);
		if (previous instanceof CursorAdapter) {
			Cursor oldCursor = ((CursorAdapter) previous).getCursor();
			// The old cursor is closed only after the list has its new adapter, so the list never
			// reads a closed cursor. A cursor shared with the new adapter stays open.
			if (oldCursor != null && oldCursor != this.resultCursor && !oldCursor.isClosed()) {
				oldCursor.close();
			}
		}
	}
}
