/*
 * Dialog click listener for MBQBI whose handler is empty, so the click runs no code of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MBQBICancelListener implements 	DialogInterface.OnClickListener {

	final MBQBI owner;
	
	MBQBICancelListener(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
