/*
 * Dismiss handler for the price level edit dialog. It holds its activity, and a click runs no code
 * in onClick.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Dismiss
 * 
 * 
 */
final class PriceLevelEditDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final PriceLevelEditActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PriceLevelEditDismissListener(PriceLevelEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing is read from dialog or which.
		;
	}
}
