/*
 * Binds rows of the price-level list. The text2 view gets the row's pl_pct column, formatted by
 * the activity's percentFormat and followed by " %". Every other view is left to the adapter's
 * default binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

final class PriceLevelPercentBinder implements SimpleCursorAdapter.ViewBinder {
	PriceLevelPercentBinder(ProductPriceLevelsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int index) {
		boolean flag;
		// Returning false makes SimpleCursorAdapter bind the view itself. The index argument is
		// ignored and pl_pct is looked up by name, so the cursor must contain that column.
		if (view.getId() == R.id.text2) {
			double d = cursor
					.getDouble(cursor.getColumnIndex("pl_pct"));
			TextView textView = (TextView) view;
			StringBuilder builder = new StringBuilder();
			StringBuilder spaced = builder.append(
					activity.percentFormat.format(d)).append(" ");
			String s = "%";
			String s1 = spaced.append(s).toString();
			textView.setText(s1);
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	final ProductPriceLevelsActivity activity;
}
