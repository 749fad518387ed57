/*
 * On any click, calls AppUtils.openContactFeature with the owning ContactEditActivity and the
 * Integer 1.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ContactPickerListener implements DialogInterface.OnClickListener {

	final ContactEditActivity activity;
	
	ContactPickerListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The code passed is always 1, whichever button or item was clicked.
		AppUtils.openContactFeature(activity, Integer.valueOf(1));
	}

}
