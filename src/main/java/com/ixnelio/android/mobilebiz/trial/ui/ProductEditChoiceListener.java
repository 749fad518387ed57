package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Stores the picked item type index, shows its text on the type button, then shows the form
 * blocks for that type.
 */
final class ProductEditChoiceListener implements DialogInterface.OnClickListener {
	ProductEditChoiceListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.selectedItemType = which;
		// which must be within the item type entries, or this throws.
		String s = activity.itemTypeEntries[activity.selectedItemType];
		activity.typeButton.setText(s);
		activity.setItemTypeBlocks(activity.selectedItemType);
		dialog.dismiss();
	}

	final ProductEditActivity activity;
}
