package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Payment delete button clicked
 */
final class PaymentEditDeleteListener implements DialogInterface.OnClickListener {
	final PaymentEditActivity activity;

	PaymentEditDeleteListener(PaymentEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The "Add memo" action of the PayPal Here result dialog.
		activity.addPayPalHereMemo();
	}
}
