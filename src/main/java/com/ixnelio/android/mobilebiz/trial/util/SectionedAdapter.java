/*
 * Flattens several ArrayAdapters into one list by putting a title row before each section's rows.
 * Every position lookup walks the sections in order and subtracts each section's size (its rows
 * plus one header) until the position falls inside one. Row view types are shifted so that types
 * from different sections never collide. Subclasses supply only the header view.
 */
package com.ixnelio.android.mobilebiz.trial.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list made of titled sections: each section is a header row followed by the rows of its own
 * adapter. Header rows are not selectable; positions count headers and rows together.
 */
public abstract class SectionedAdapter extends BaseAdapter {
	/**
	 * Headers always use type 0, so row types start at 1.
	 */
	private static final int TYPE_HEADER = 0;

	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<ArrayAdapter<?>> sections = new ArrayList<ArrayAdapter<?>>();

	public void addSection(String title, ArrayAdapter<?> adapter) {
		titles.add(title);
		sections.add(adapter);
		// Only adding a section notifies the list here.
		notifyDataSetChanged();
	}

	/**
	 * The header view of a section.
	 */
	protected abstract View headerView(String title, View convertView, ViewGroup parent);

	public int getCount() {
		int count = 0;
		for (ArrayAdapter<?> adapter : sections) {
			// The +1 counts the section's header, so sections of 2 rows and 1 row give 5
			// positions.
			count += adapter.getCount() + 1;
		}
		return count;
	}

	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			// With sections of 2 and 1 rows, position 4 gives 4-3=1 after the first section, which
			// is the second section's row 0.
			if (position == 0) {
				return titles.get(i);
			}
			if (position < size) {
				return sections.get(i).getItem(position - 1);
			}
			position -= size;
		}
		// A position at or past getCount() falls through to null.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The 1 is the shared header type; each section's own type count is added after it.
		int count = 1;
		for (ArrayAdapter<?> adapter : sections) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (ArrayAdapter<?> adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position < size) {
				// Offsetting by the types of earlier sections keeps a recycled convertView from
				// going to a different section's adapter; e.g. with two single-type sections, the
				// second section's rows get type 2.
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions past the end give -1, not 0, so they count as enabled.
		return getItemViewType(position) != TYPE_HEADER;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			ArrayAdapter<?> adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return headerView(titles.get(i), convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	/**
	 * A plain text header.
	 */
	protected static View textHeader(String title, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView, otherwise a new one is made from
		// the parent's context.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(title);
		return view;
	}
}
