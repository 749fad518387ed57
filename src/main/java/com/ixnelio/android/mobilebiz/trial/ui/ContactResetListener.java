/*
 * Clears the tax code choice in ContactEditActivity. The button caption goes back to the notset
 * string resource and taxCodeField is emptied.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

final class ContactResetListener implements DialogInterface.OnClickListener {

	final ContactEditActivity activity;
	
	ContactResetListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		// Caption and field are reset together, so neither keeps part of the old selection.
		activity.taxCodeButton.setText(activity.getString(R.string.notset));
		activity.taxCodeField.setText("");
	}
	
}
