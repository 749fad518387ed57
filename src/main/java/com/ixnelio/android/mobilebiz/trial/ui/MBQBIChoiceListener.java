/*
 * Dialog click listener that passes the clicked index unchanged to the MBQBI activity's
 * handleChoice method.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MBQBIChoiceListener implements 	DialogInterface.OnClickListener {

	final MBQBI owner;
	
	MBQBIChoiceListener(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.handleChoice(which);
	}
}
