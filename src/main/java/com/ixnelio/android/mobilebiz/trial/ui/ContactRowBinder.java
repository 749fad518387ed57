/*
 * Fills each ContactsActivity list row from the current cursor row. The first text view gets the
 * entityid column, and the second gets Company or Individual, chosen by the iscompany column.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ContactRowBinder implements SimpleCursorAdapter.ViewBinder {
	
	final ContactsActivity activity;
	
	ContactRowBinder(ContactsActivity ui) {
		activity = ui;
	}
	
	@Override
	public final boolean setViewValue(final View view,
			final Cursor cursor, final int columnIndex) {
		// row
		View row = (View) view.getParent();;
		// Both views are found through the parent row rather than from the passed view. So each
		// call fills the whole row, whichever column triggered it.
		TextView name = (TextView) row.findViewById(R.id.text1);
		TextView type = (TextView) row.findViewById(R.id.text2);
        // content
		boolean isCompany = AppUtils.getBoolean(cursor, "iscompany");
		name.setText(cursor.getString(
				cursor.getColumnIndex("entityid")));
		if (isCompany) {
			type.setText("Company");
		} else {
			type.setText("Individual");
		}
		// Returning true tells SimpleCursorAdapter the view is already bound, so it skips its own
		// default binding.
		return true;
	}
	
}
