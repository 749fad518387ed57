/*
 * Cancel button handler for the price level edit dialog. Its onClick body holds only an empty
 * statement, so a click runs no code of its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Cancel
 * 
 * 
 */
final class PriceLevelEditCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final PriceLevelEditActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PriceLevelEditCancelListener(PriceLevelEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Neither dialog nor which is read here.
		;
	}
}
