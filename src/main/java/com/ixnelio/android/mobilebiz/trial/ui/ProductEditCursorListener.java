/*
 * Handles a pick in the tax code list on the product edit screen. It moves the cursor to the
 * picked row, hands the cursor to applyTaxCode, then closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.database.Cursor;

final class ProductEditCursorListener implements DialogInterface.OnClickListener {
	ProductEditCursorListener(ProductEditActivity activity,
			Cursor cursor) {
		super();
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cursor's rows must be in the dialog's order so that which lines up. The cursor stays
		// on that row afterwards.
		cursor.moveToPosition(which);
		activity.applyTaxCode(cursor);
		dialog.dismiss();
	}

	final ProductEditActivity activity;
	private final Cursor cursor;
}
