package com.ixnelio.android.mobilebiz.scan;

import android.view.View;

/**
 * The "scan to" button: the options dialog showing the transaction type to make.
 */
final class ScanToClickListener implements View.OnClickListener {
	final ScanBarcodeFragment fragment;

	ScanToClickListener(ScanBarcodeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.showOptionsDialog(1);
	}
}
