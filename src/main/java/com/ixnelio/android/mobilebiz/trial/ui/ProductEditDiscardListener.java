package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Leaves this form for the form of the item that already has the scanned barcode.
 */
final class ProductEditDiscardListener implements DialogInterface.OnClickListener {
	ProductEditDiscardListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.editItem(activity, activity.existingItemId);
		activity.finish();
	}

	final ProductEditActivity activity;
}
