/*
 * Holds an ordered list of AlignedTitleValue column entries, built by splitting comma-separated
 * title and value strings, and shows each entry as a row in a list. Each item's fontSize field
 * holds its position in the list: getItem writes it, and moveItem and setItem read it to find the
 * slot. After a reorder, moveItem rebuilds the owner's titles and values strings through
 * getTitleString and getValueString, which add an alignment suffix to each entry.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public final class BlockColumnAdapter extends BaseAdapter implements
		Serializable {
    private Context context;
    final AdditionalBlocksFragment owner;

	private ArrayList<AlignedTitleValue> items = new ArrayList<AlignedTitleValue>();

    BlockColumnAdapter(AdditionalBlocksFragment owner, Context context, String titleString,
                       String valueString) {

        this.owner = owner;
		this.context = context;

		String[] titles = null;
		String[] values = null;

		if (AppUtils.isNotEmpty(titleString)) {
			titles = titleString.split(",");
		}

		if (AppUtils.isNotEmpty(valueString)) {
			values = valueString.split(",");
		}

		int nTitleCount = titles == null ? 0 : titles.length;
		int nValueCount = values == null ? 0 : values.length;

		// The list length is the longer of the two arrays; e.g. titles "A,B,C" and values "1" give
		// three items, the last two with an empty value.
		int nCount = nTitleCount > nValueCount ? nTitleCount : nValueCount;

		for (int i = 0; i < nCount; i++) {
			String title = "";
			String value = "";
			// Reading past the end of a shorter or null array throws; the catch swallows it and
			// keeps the "" default.
			try {
				title = titles[i];
			} catch (Exception ex) {
			}
			try {
				value = values[i];
			} catch (Exception ex) {
			}

			items.add(new AlignedTitleValue(title, value, i,
					owner.alignable));
		}
	}

	public String getTitleString() {
		String strTitles = "";

		for (int i = 0; i < items.size(); i++) {
			AlignedTitleValue value = items.get(i);

			if (i > 0) {
				strTitles += ",";
			}

			// A suffix _L, _C or _R for titleAlign 1, 2 or 3 is added only to read-only items;
			// e.g. read-only "Qty" with titleAlign 3 gives "Qty_R", and a non-read-only item gives
			// just its title.
			strTitles += value.title
					+ (value.readOnly ? (1 == value.titleAlign ? "_L"
							: (2 == value.titleAlign ? "_C"
									: (3 == value.titleAlign ? "_R" : "")))
							: "");
		}

		return strTitles;
	}

	public void removeItem(int i) {
		items.remove(i);
	}

	public void addItem(AlignedTitleValue title) {
		items.add(title);
	}

	/**
	 * Swaps the item with its neighbour above (moveUp) or below and refreshes
	 * the owner's title and value strings.
	 * 
	 * @param moveUp
	 * @param value
	 */
	public void moveItem(boolean moveUp, AlignedTitleValue value) {
		// The current slot is read from fontSize, which getItem sets, so the item passed in should
		// have been fetched through getItem.
		int pos = value.fontSize;
		AlignedTitleValue exist = null;
		if (moveUp) {
			// At the first slot (up) or the last slot (down) no swap happens, but the owner's
			// strings are still rebuilt below.
			if (pos - 1 >= 0) {
				exist = items.get(pos - 1);

				// set the new value first
				items.set(pos, exist);

				// set the old value
				items.set(pos - 1, value);

				// Both entries get their new slot in fontSize so that later moves and setItem find
				// them in the right place.
				exist.fontSize = pos;
				value.fontSize = pos - 1;
			}
		} else {
			if (pos + 1 < items.size()) {
				exist = items.get(pos + 1);

				// set the new value first
				items.set(pos + 1, value);

				// set the old value
				items.set(pos, exist);

				exist.fontSize = pos;
				value.fontSize = pos + 1;
			}
		}

		// Rebuilds the owner's comma-separated strings so they follow the new order.
		owner.titles = owner.adapter.getTitleString();
		owner.values = owner.adapter.getValueString();
	}

	public String getValueString() {
		String strValues = "";

		for (int i = 0; i < items.size(); i++) {
			AlignedTitleValue value = items.get(i);

			if (i > 0) {
				strValues += ",";
			}

			// Every value gets a suffix from valueAlign, read-only or not; e.g. "5" with
			// valueAlign 2 gives "5_C", and any code other than 1 to 3 adds nothing.
			strValues += value.value
					+ (1 == value.valueAlign ? "_L"
							: (2 == value.valueAlign ? "_C"
									: (3 == value.valueAlign ? "_R" : "")));
		}

		return strValues;
	}

	public void setItem(AlignedTitleValue item) {
		// Overwrites the slot recorded in the item's fontSize, so that position must still be
		// valid.
		items.set(item.fontSize, item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
        AlignedTitleValue object = items.get(i);

        // Records the position on the item, and moveItem and setItem rely on it.
        object.fontSize = i;

		return object;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in.
		if (null == view) {
			LayoutInflater li = LayoutInflater.from(context);
			view = li.inflate(R.layout.fragment_block_oneblock, null);
		}

		TextView name = (TextView) view.findViewById(R.id.block_column_name);
		TextView title = (TextView) view.findViewById(R.id.block_title);
		TextView value = (TextView) view.findViewById(R.id.block_value);

		AlignedTitleValue item = (AlignedTitleValue) getItem(i);

		// Rows are numbered from 1 for display, so position 0 shows "Column 1".
		name.setText("Column " + (i + 1));
		title.setText(item.title);
		value.setText(item.value);

		/* Set the alignment for both TitleBox and Valuebox */
		switch (item.titleAlign) {
		case 1:
			title.setGravity(Gravity.LEFT);
			break;
		case 2:
			title.setGravity(Gravity.CENTER);
			break;
		case 3:
			title.setGravity(Gravity.RIGHT);
			break;
		default:
			break;
		}

		// For both title and value, codes 1, 2 and 3 set left, center and right gravity; any other
		// code leaves the gravity as it was, which on a recycled row may come from an earlier
		// item.
		switch (item.valueAlign) {
		case 1:
			value.setGravity(Gravity.LEFT);
			break;
		case 2:
			value.setGravity(Gravity.CENTER);
			break;
		case 3:
			value.setGravity(Gravity.RIGHT);
			break;
		default:
			break;
		}

		return view;
	}
}
