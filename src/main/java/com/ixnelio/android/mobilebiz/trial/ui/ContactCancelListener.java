/*
 * Dialog click handler for ContactEditActivity whose body is empty, so a click does nothing beyond
 * what the dialog itself does.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactCancelListener implements DialogInterface.OnClickListener {

	final ContactEditActivity activity;
	
	ContactCancelListener(ContactEditActivity editActivity) {
		activity = editActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		// NO ACTION
	}

}
