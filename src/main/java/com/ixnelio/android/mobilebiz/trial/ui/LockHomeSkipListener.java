/*
 * Dialog click listener bound to LockHome; the click handler is empty and starts no follow-up
 * action.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LockHomeSkipListener implements 	DialogInterface.OnClickListener {

	final LockHome home;
	
	LockHomeSkipListener(final LockHome activity) {
		home = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
