/*
 * Dismisses the dialog whose button was pressed and does nothing more; the button index passed in
 * is ignored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Closes the receipt's share dialog without sharing.
 */
final class ShareCancelListener implements DialogInterface.OnClickListener {
	final ReceiveItemsActivity activity;

	ShareCancelListener(ReceiveItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
