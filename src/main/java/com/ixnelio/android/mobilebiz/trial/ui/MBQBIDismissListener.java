/*
 * Dialog click listener holding an MBQBI reference; its click handler is empty and starts nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MBQBIDismissListener implements 	DialogInterface.OnClickListener {

	final MBQBI owner;
	
	MBQBIDismissListener(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
