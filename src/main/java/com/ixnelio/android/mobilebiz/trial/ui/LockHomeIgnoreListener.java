/*
 * Dialog click listener holding a LockHome reference; its click handler is empty, so pressing the
 * button triggers nothing further.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class LockHomeIgnoreListener implements DialogInterface.OnClickListener {

	final LockHome home;
	
	LockHomeIgnoreListener(final LockHome activity) {
		home = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
