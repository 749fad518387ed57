/*
 * Shows a searchable list of items with sticky headers and returns the item the user taps. The
 * list reloads on resume and after every edit of the search field. Each reload runs a new
 * ItemSearchTask, which reads searchField and replaces itemList's adapter, so both views must
 * exist before a reload starts. A tap puts the row's "itemid" under "selectedName" and its "_id"
 * under "selectedId" in the activity result, then finishes the host activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui.pickers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class ItemPickerFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Each call starts its own background search; earlier tasks are not cancelled here.
	 */
	protected final void reloadItems() {
		ItemSearchTask task = new ItemSearchTask(this);
		task.execute(new Void[0]);
	}

	/**
	 * ItemSearchTask reads this field from its background thread to get the search text.
	 */
	EditText searchField;

	StickyListHeadersListView itemList;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_list, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("Items");
		searchField = (EditText) view.findViewById(R.id.search);
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		itemList = (StickyListHeadersListView) view.findViewById(R.id.list);
		itemList.setOnItemClickListener(this);
		itemList.setFastScrollEnabled(true);
		itemList.setAreHeadersSticky(true);
		return view;
	}

	@Override
	public final void onItemClick(AdapterView<?> listView, View view,
			int position, long id) {
		// The adapter item is the result cursor positioned at the tapped row, so its columns are
		// read directly.
		Cursor cursor = (Cursor) itemList.getAdapter().getItem(position);
		String itemId = AppUtils.getString(cursor, "itemid");
		long rowId = AppUtils.getLong(cursor, "_id");

		Intent intent = new Intent();
		intent.putExtra("selectedName", itemId);
		intent.putExtra("selectedId", rowId);
		this.getActivity().setResult(Activity.RESULT_OK, intent);
		this.getActivity().finish();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen returns to the foreground,
		// including the first time it is shown.
		this.reloadItems();
	}

}
