/*
 * Dialog button handler that performs no action when clicked; the held activity is not used.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	final ScanBarcodeActivity__ activity;

	NoOpClickListener2(ScanBarcodeActivity__ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
