/*
 * Click handler that starts an inventory scan, which first checks for a scanner app and otherwise
 * offers to install one.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class InventoryScanClickListener implements View.OnClickListener {

	final ScanBarcodeHomeFragment fragment;

	InventoryScanClickListener(ScanBarcodeHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.startInventoryScan();
	}
}
