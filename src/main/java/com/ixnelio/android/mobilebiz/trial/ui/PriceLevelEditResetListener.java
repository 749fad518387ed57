/*
 * Reset button handler for the price level edit dialog. It is built with the activity, and its
 * onClick body is only an empty statement.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Reset
 * 
 * 
 */
final class PriceLevelEditResetListener implements
		android.content.DialogInterface.OnClickListener {

	final PriceLevelEditActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PriceLevelEditResetListener(PriceLevelEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A click here leaves both the dialog and the activity untouched.
		;
	}
}
