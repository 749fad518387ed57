/*
 * Binds price level rows into list items. The text1 view gets the row's name and percentage, and
 * every other view is left to SimpleCursorAdapter's own binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * View binder for price levels
 * 
 * 
 */
final class PriceLevelsBinder implements
		android.widget.SimpleCursorAdapter.ViewBinder {

	final PriceLevelsActivity activity;

	PriceLevelsBinder(PriceLevelsActivity pricelevelsActivity) {
		super();
		this.activity = pricelevelsActivity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor,
			int columnIndex) {
		// columnIndex is not used: both values are read by column name from the cursor's current
		// row. For example, name Retail gives "Retail  " followed by numberFormat2's output and "
		// %".
		if (view.getId() == R.id.text1) {
			String name = AppUtils.getString(cursor, "pl_name");
			double pct = AppUtils.getDouble(cursor, "pl_pct");
			((TextView) view).setText(name + "  "
					+ activity.numberFormat2.format(pct) + " %");
			// Returning true tells the adapter that this view is already bound. False makes the
			// adapter bind the column itself.
			return true;
		}
		return false;
	}
}
