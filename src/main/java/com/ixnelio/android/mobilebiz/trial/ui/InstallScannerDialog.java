package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.net.Uri;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;

/**
 * Asks to install the barcode scanner app when no app takes the scan intent; yes opens its store
 * page.
 */
public class InstallScannerDialog extends ConfirmDialogFragment {
	final ScanBarcodeHomeFragment fragment;

	public InstallScannerDialog() {
		this(null);
	}

	public InstallScannerDialog(ScanBarcodeHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onConfirm(String id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android")));
	}
}
