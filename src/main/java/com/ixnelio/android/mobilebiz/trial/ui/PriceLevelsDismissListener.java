/*
 * Dismiss handler for the price levels screen. It holds the activity, but a click runs no code in
 * onClick.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Dismiss
 * 
 * 
 */
final class PriceLevelsDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final PriceLevelsActivity activity;

	PriceLevelsDismissListener(PriceLevelsActivity a) {
		super();
		this.activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The empty statement ignores both dialog and which.
		;
	}

}
