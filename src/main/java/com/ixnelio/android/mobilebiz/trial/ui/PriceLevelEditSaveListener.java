package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Save
 * 
 * 
 */
final class PriceLevelEditSaveListener implements
		android.content.DialogInterface.OnClickListener {

	final PriceLevelEditActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 */
	PriceLevelEditSaveListener(PriceLevelEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Saving is left wholly to the activity; the dialog closes on its own after the click.
		activity.save();
	}
}
