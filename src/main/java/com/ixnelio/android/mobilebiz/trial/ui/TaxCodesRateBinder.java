/*
 * Binds the rate column of a cursor row for a SimpleCursorAdapter list, using the activity's
 * rateFormat.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

final class TaxCodesRateBinder implements SimpleCursorAdapter.ViewBinder {

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int i) {
		// For the view with id text2, it reads rate as a double, formats it and appends a percent
		// sign, then returns true so the adapter skips its default binding; any other view returns
		// false and is bound as usual.
		switch (view.getId()) {
		case R.id.text2:
			double rate = cursor.getDouble(cursor.getColumnIndex("rate"));
			((TextView) view).setText(activity.rateFormat.format(rate) + " %");
			return true;

		}
		return false;
	}

	final TaxCodesActivity activity;

	TaxCodesRateBinder(TaxCodesActivity taxcodesactivity) {
		this.activity = taxcodesactivity;
	}
}
