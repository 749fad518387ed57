/*
 * Text watcher that recomputes the payment screen's totals after every edit, including partial
 * input typed mid-number. The before-change and on-change callbacks are left empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Update Payment total
 */
final class PaymentTextWatcher implements TextWatcher {
	final PaymentAddActivity activity;

	PaymentTextWatcher(PaymentAddActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// ignore
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// ignore
	}

	public final void afterTextChanged(Editable s) {
		activity.updateTotals();
	}
}
