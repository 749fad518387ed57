/*
 * Binds company rows in a cursor-backed list: it shows the company name in text1 and puts the
 * default company in bold.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CompanyListViewBinder implements
        SimpleCursorAdapter.ViewBinder {
	final CompaniesActivity activity;

	CompanyListViewBinder(CompaniesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;

		// Only text1 is handled here, and returning false for any other view lets the adapter bind
		// it in the usual way.
		if (view.getId() == R.id.text1) {
			String name = AppUtils.getString(cursor,
					"co_name");

			// A company with an empty name gets a default name built from its _id.
			if (AppUtils.isEmpty(name)) {
                String id = AppUtils.getString(cursor, "_id");

				name = AppUtils.getDefaultCompanyName(
						activity, id);
			}

			boolean isDefault = AppUtils.getBoolean(cursor, "co_isdefault");

			TextView textView = (TextView) view;

			textView.setText(name);

			textView.setTypeface(null, isDefault ? Typeface.BOLD
					: Typeface.NORMAL);

			result = true;
		}

		return result;
	}
}
