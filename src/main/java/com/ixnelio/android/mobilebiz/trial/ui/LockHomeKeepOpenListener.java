/*
 * Dialog click listener for LockHome whose empty handler leaves the activity open and runs no
 * action when the button is pressed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LockHomeKeepOpenListener implements 	DialogInterface.OnClickListener {

	final LockHome home;
	
	LockHomeKeepOpenListener(final LockHome activity) {
		home = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
