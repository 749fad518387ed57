/*
 * Dialog click listener for MBQBI with an empty handler, so clicking runs no action of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MBQBINoopListener implements 	DialogInterface.OnClickListener {

	final MBQBI owner;
	
	MBQBINoopListener(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
