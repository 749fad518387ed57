package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Deletes the current item and shows one of three outcomes.
 */
final class ProductViewDeleteListener implements DialogInterface.OnClickListener {
	ProductViewDeleteListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// The item list opens only after a successful delete.
			if (activity.dataStore.deleteItem(activity.itemId)) {
				AppUtils.showToast((Context) activity, "Item was deleted");
				AppUtils.showItemList(activity);
			} else {
				AppUtils.showToast((Context) activity, "Failed to delete item");
			}
		} catch (IllegalStateException e) {
			AppUtils.showToast((Context) activity, "Cannot delete item.");
		}
	}

	final ProductViewActivity activity;
}
