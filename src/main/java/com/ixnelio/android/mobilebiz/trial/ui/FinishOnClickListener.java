/*
 * Dialog button handler that finishes the given activity whichever button was pressed, since which
 * is ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final ScanBarcodeActivity__ activity;

	FinishOnClickListener(ScanBarcodeActivity__ activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
