/*
 * Close button handler for the price level edit dialog. It only stores the activity it was built
 * with, and its onClick body is empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Close
 * 
 * 
 */
final class PriceLevelEditCloseListener implements
		android.content.DialogInterface.OnClickListener {

	final PriceLevelEditActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PriceLevelEditCloseListener(PriceLevelEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The lone semicolon is an empty statement; the click makes no change here.
		;
	}
}
