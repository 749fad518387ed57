/*
 * Focus handler that records, on the payment add screen, which transaction's amount field was last
 * touched by taking the id from the field's tag.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Remember which transaction's amount field has focus
 */
final class PaymentFocusListener implements View.OnFocusChangeListener {
	final PaymentAddActivity activity;

	PaymentFocusListener(PaymentAddActivity activity) {
		this.activity = activity;
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		// Both gaining and losing focus update the id. For example, the tag "amtpaid_42" gives
		// "42".
		activity.currentTransactionId = view.getTag().toString()
				.replace("amtpaid_", "");
	}
}
