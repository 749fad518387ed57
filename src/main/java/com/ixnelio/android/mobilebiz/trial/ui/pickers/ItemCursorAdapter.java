/*
 * Shows search-result rows in a list with sticky section headers. Each row displays its "itemid"
 * column, while headers come from the "name" column. Rows whose names give the same
 * AppUtils.toHeaderKey value share a header id, so the list groups them under one header.
 */
package com.ixnelio.android.mobilebiz.trial.ui.pickers;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public final class ItemCursorAdapter extends android.support.v4.widget.CursorAdapter
		implements StickyListHeadersAdapter {
	final ItemPickerFragment fragment;

	public ItemCursorAdapter(ItemPickerFragment fragment, Context context,
			Cursor cursor) {
		super(context, cursor);
		this.fragment = fragment;
	}

	@Override
	public final long getHeaderId(int position) {
		// A position the cursor cannot move to gets header id 0.
		long headerId = 0L;
		Cursor c = this.getCursor();
		if (c.moveToPosition(position)) {
			String headerName = AppUtils.getString(c, "name");
			headerName = AppUtils.toHeaderKey(headerName);
			// Every empty key maps to one shared id, so all such rows fall under a single header.
			headerId = AppUtils.isNotEmpty(headerName) ? headerName.hashCode()
					: "".hashCode();
		}
		return headerId;
	}

	@Override
	public final View getHeaderView(int position, View convertView,
			ViewGroup parent) {
		// A fresh header view is inflated on every call, and convertView is not reused.
		LayoutInflater inflater = this.fragment.getLayoutInflater(null);
		View view = inflater.inflate(R.layout.list_picker_item_header, null);
		TextView text = (TextView) view.findViewById(R.id.text1);
		Cursor c = this.getCursor();
		if (c.moveToPosition(position)) {
			String name = AppUtils.getString(c, "name");
			// The header text is the raw name, not the key used for grouping.
			text.setText(name);
		}
		return view;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.list_picker_item, null);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		String desc = AppUtils.getString(cursor, "itemid");
		TextView text = (TextView) view.findViewById(R.id.text1);
		text.setText(desc);
	}
}
