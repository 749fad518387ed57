/*
 * Passes the picked item index to CustomFieldEditActivity.updateInputViews, then dismisses the
 * dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CustomFieldPickListener implements DialogInterface.OnClickListener {
	
	final CustomFieldEditActivity activity;
	
	CustomFieldPickListener(final CustomFieldEditActivity ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		
		// The views are updated before dismiss, so the new choice is already in place when the
		// dialog closes.
		activity.updateInputViews(choice);
		dialog.dismiss();
		
	}
	
}
