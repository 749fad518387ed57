/*
 * Click handler for a ContactEditActivity dialog that does nothing on its own, because its body is
 * empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactDismissListener implements DialogInterface.OnClickListener {
	
	final ContactEditActivity activity;
	
	ContactDismissListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {}
	
}
