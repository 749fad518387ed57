package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Yes on the delete confirmation: deletes the price level.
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
		// Deleting is left wholly to the activity; the dialog closes on its own after the click.
		activity.deleteRecord();
	}
}
