/*
 * Dialog click listener that asks the LockHome activity to send the PIN by email, whichever button
 * index is passed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LockHomeOkListener implements 	DialogInterface.OnClickListener {

	final LockHome home;
	
	LockHomeOkListener(final LockHome activity) {
		home = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		home.sendPinByEmail();
	}
}
