/*
 * On any click, calls the static ContactEditActivity.deleteContact with the owning activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactReloadListener implements DialogInterface.OnClickListener {
	
	final ContactEditActivity activity;
	
	ContactReloadListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The which value is ignored, so any click on this handler leads to the same call.
		ContactEditActivity.deleteContact(activity);
	}
	
}
