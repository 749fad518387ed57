/*
 * Dialog button handler for the database change screen that ignores the click and leaves the
 * current selection unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ChangeDbCancelListener implements DialogInterface.OnClickListener {
	final ChangeDbActivity activity;

	ChangeDbCancelListener(ChangeDbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
