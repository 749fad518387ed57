/*
 * Dialog click listener for a LockHome activity whose handler is empty, so the click starts no
 * action of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LockHomeCancelListener implements 	DialogInterface.OnClickListener {

	final LockHome home;
	
	LockHomeCancelListener(final LockHome activity) {
		home = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
