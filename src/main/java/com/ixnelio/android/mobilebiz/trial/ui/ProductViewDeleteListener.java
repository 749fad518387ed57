package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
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
			// The list refreshes only after a successful delete.
			if (activity.repository.deleteItem(activity.itemId)) {
				AppUtils.showToast((Context) activity, "Item was deleted");
				AppUtils.refreshList(activity);
			} else {
				AppUtils.showToast((Context) activity, "Failed to delete item");
			}
		} catch (AppException e) {
			AppUtils.showToast((Context) activity, "Cannot delete item.");
		}
	}

	final ProductViewActivity activity;
}
