/*
 * Text watcher that asks the discount activity to recalculate its totals after every edit to the
 * watched field; the before and during callbacks do nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class DiscountTextWatcher implements TextWatcher {

	final SalesApplyDiscountActivity activity;

	DiscountTextWatcher(SalesApplyDiscountActivity activity1) {
		activity = activity1;
	}

	public final void afterTextChanged(Editable editable) {
		activity.refreshTotals();
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
