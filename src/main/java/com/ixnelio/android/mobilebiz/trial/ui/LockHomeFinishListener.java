/*
 * Dialog click listener that closes the LockHome activity by calling finish on it, whatever button
 * index is passed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LockHomeFinishListener implements 	DialogInterface.OnClickListener {

	final LockHome home;
	
	LockHomeFinishListener(final LockHome activity) {
		home = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		home.finish();
	}
}
