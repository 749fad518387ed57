package com.ixnelio.android.mobilebiz.scan;

import android.view.View;

/**
 * The customer button of the scan screen: picks the customer the scanned items are for.
 */
final class CustomerClickListener implements View.OnClickListener {
	final ScanBarcodeFragment fragment;

	CustomerClickListener(ScanBarcodeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.pickCustomer();
	}
}
