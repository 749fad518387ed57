/*
 * Text watcher for ContactEditActivity that calls the static updateTermsFromDays with the owning
 * activity after every edit. The before and during callbacks do nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactNameWatcher implements TextWatcher {

	final ContactEditActivity activity;
	
	ContactNameWatcher(final ContactEditActivity parent) {
		activity = parent;
	}
	
	/**
	 * This runs once the Editable already holds the new text, so the update always follows the
	 * finished change.
	 */
	@Override
	public final void afterTextChanged(final Editable s) {
		ContactEditActivity.updateTermsFromDays(activity);
	}

	@Override
	public final void beforeTextChanged(final CharSequence s,
			final int start, final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s,
			final int start, final int before, final int count) {
	}
	
}
