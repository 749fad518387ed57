package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the PayPal Here app, which takes card payments for this app.
 */
final class GetPayPalHereListener implements DialogInterface.OnClickListener {
	final PaymentEditActivity activity;

	GetPayPalHereListener(PaymentEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.paypal.here")));
	}
}
