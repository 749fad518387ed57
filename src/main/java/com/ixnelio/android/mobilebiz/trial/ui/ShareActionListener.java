package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Hands the share action picked in the receipt's share dialog to the screen.
 */
final class ShareActionListener implements DialogInterface.OnClickListener {
	final ReceiveItemsActivity activity;

	ShareActionListener(ReceiveItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onShareActionSelected(which);
	}
}
