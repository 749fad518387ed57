/*
 * Click handler that resets the fragment's default customer to 0 and refreshes it, which also
 * stores 0 in preferences.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class ClearCustomerClickListener implements View.OnClickListener {

	final ScanBarcodeHomeFragment fragment;

	ClearCustomerClickListener(ScanBarcodeHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.customerId = 0;
		fragment.refreshDefaultCustomer();
	}
}
