/*
 * Marks the picked price level as checked in the activity's priceLevelList, refreshes that view,
 * then closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ContactSelectionListener implements DialogInterface.OnClickListener {

	final ContactEditActivity activity;
	
	ContactSelectionListener(ContactEditActivity parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		// The dialog item index is passed straight through as the position to check.
		activity.priceLevelList.setChecked(id, true);
        activity.refreshPriceLevelView();
		dialog.dismiss();
	}
	
}
