/*
 * Writes the dateList value at the picked index into the activity's dateValue view. This handler
 * does not dismiss the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CustomFieldTextListener implements DialogInterface.OnClickListener {
	
	final CustomFieldEditActivity activity;
	
	CustomFieldTextListener(final CustomFieldEditActivity ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		
		String details = activity.dateList.getValue(choice);
		activity.dateValue.setText(details);
		
	}
	
}
