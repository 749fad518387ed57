/*
 * On any click, empties both the term-days field and the terms field of the owning
 * ContactEditActivity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactClearListener implements DialogInterface.OnClickListener {
	
	final ContactEditActivity activity;
	
	ContactClearListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		
		// The button or item index is ignored, so every click clears both fields.
		activity.termDaysField.setText("");
        activity.termsField.setText("");
        
	}
	
}
