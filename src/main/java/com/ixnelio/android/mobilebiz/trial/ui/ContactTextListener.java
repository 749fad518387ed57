/*
 * Copies the key at the picked position of the activity's termsList into termDaysField, then
 * dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactTextListener implements DialogInterface.OnClickListener {
	
	final ContactEditActivity activity;
	
	ContactTextListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// getKeyAt is given the dialog index, so the dialog items must follow termsList order.
		final String details = activity.termsList.getKeyAt(which);
        activity.termDaysField.setText(details);
        dialog.dismiss();
	}
	
}
