/*
 * Custom row binding for sales lines: text2 shows the formatted gross amount, and text3 is blanked
 * for some item types.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

final class LineItemViewBinder implements SimpleCursorAdapter.ViewBinder {

	final SalesViewLineActivity activity;

	LineItemViewBinder(SalesViewLineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor,
			int columnIndex) {
		boolean bound = false;
		int itemTypeId = cursor.getInt(cursor.getColumnIndex("itemtype"));
		// Returning true marks the view as handled; text3 with any other item type returns false
		// so the adapter's default binding fills it.
		if(view.getId() == R.id.text2) {
			// Item type 5 shows an empty amount instead of its gross total.
			if(itemTypeId != 5) {
				double lineTotal = cursor.getDouble(cursor.getColumnIndex("grossamt"));
				((TextView)view).setText(activity.numberFormat.format(lineTotal));
			} else {
				((TextView)view).setText("");
			}
			bound = true;
		} else if(view.getId() == R.id.text3) {
			String itemId = cursor.getString(cursor.getColumnIndex("itemid"));
			if(itemTypeId == 4 || itemTypeId == 3 || itemTypeId == 5) {
				((TextView)view).setText("");
				bound = true;
			}
		}
		return bound;
	}
}
