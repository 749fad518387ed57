/*
 * Click handler that starts a sale scan with the fragment's current sale type and default
 * customer.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {
	final ScanBarcodeHomeFragment fragment;

	ScanClickListener(ScanBarcodeHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.startScan();
	}
}
