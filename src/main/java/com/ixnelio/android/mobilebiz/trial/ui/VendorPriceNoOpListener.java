/*
 * Dialog button listener whose click does nothing; the activity it is given is stored but not
 * used.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class VendorPriceNoOpListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}

	final VendorPriceActivity activity;

	VendorPriceNoOpListener(VendorPriceActivity activity) {
		this.activity = activity;
	}
}
