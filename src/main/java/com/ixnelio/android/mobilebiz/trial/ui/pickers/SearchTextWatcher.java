/*
 * Watches the picker's search field. Each edit triggers ItemPickerFragment.reloadItems, so the
 * results follow the typed text.
 */
package com.ixnelio.android.mobilebiz.trial.ui.pickers;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	final ItemPickerFragment fragment;

	SearchTextWatcher(ItemPickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Nothing to do
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Nothing to do
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Each change starts a separate search task.
		this.fragment.reloadItems();
	}
}
