package com.ixnelio.android.mobilebiz.scan;

import android.content.DialogInterface;

/**
 * Cancel of the scan options dialog: closes it, keeping the options.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final ScanOptionsDialog dialog;

	CancelClickListener(ScanOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}
}
