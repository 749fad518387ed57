/*
 * Dialog button handler that deletes the shown item through the data store by its itemId. A toast
 * reports success, failure or an IllegalStateException.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ProductViewDeleteListener implements DialogInterface.OnClickListener {
	ProductViewDeleteListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// The item list opens only after a successful delete.
			if (activity.dataStore.deleteItem(activity.itemId)) {
				AppUtils.showToast(activity, "Item was deleted");
				AppUtils.showItemList(activity);
			} else {
				AppUtils.showToast(activity, "Failed to delete item");
			}
		} catch (IllegalStateException e) {
			AppUtils.showToast(activity, "Cannot delete item.");
		}
	}

	final ProductViewActivity activity;
}
