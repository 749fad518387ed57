/*
 * Dialog button listener that calls the activity's deleteRecord on any click, whichever button was
 * pressed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class VendorPriceConfirmListener implements DialogInterface.OnClickListener {
	final VendorPriceActivity activity;

	VendorPriceConfirmListener(VendorPriceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.deleteRecord();
	}
}
