/*
 * Moves the activity's tax code cursor to the picked row, shows that row through showTaxCode, then
 * closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactPositionListener implements DialogInterface.OnClickListener {

	final ContactEditActivity activity;
	
	ContactPositionListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		// The item index is used as the cursor position, so the dialog's items must be listed in
		// cursor order.
		activity.taxCodeCursor.moveToPosition(id);
		activity.showTaxCode(activity.taxCodeCursor);
		dialog.dismiss();
	}
	
}
