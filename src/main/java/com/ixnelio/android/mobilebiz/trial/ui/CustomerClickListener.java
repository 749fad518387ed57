/*
 * Click handler that opens the fragment's customer picker, whose result returns under request code
 * 1.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class CustomerClickListener implements View.OnClickListener {
	
	final ScanBarcodeHomeFragment fragment;

	CustomerClickListener(ScanBarcodeHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.pickCustomer();
	}
}
