/*
 * Refreshes the expense options' label once after each edit to the watched text, when the editable
 * already holds the new text; the callbacks before and during a change do nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ExpenseTextWatcher implements TextWatcher {
	final ExpenseAddOptions options;

	ExpenseTextWatcher(ExpenseAddOptions expenseAddOptions) {
		options = expenseAddOptions;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		options.updateNewLabel();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

}
