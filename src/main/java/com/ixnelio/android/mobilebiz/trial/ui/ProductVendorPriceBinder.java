/*
 * Binds rows of the product vendor list. The text2 view gets the row's vp_price column formatted
 * by the activity's priceFormat. Other views are left to the adapter's default binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

final class ProductVendorPriceBinder implements SimpleCursorAdapter.ViewBinder {
	ProductVendorPriceBinder(ProductVendorsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int index) {
		boolean flag;
		// Returning false makes SimpleCursorAdapter bind the view itself. The price column is
		// found by name, so the cursor must contain vp_price.
		if (view.getId() == R.id.text2) {
			double d = cursor
					.getDouble(cursor.getColumnIndex("vp_price"));
			((TextView) view).setText(activity.priceFormat.format(d));
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	final ProductVendorsActivity activity;
}
