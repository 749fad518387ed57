package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Reloads the product through AppUtils when the button is pressed.
 */
final class ProductEditReloadListener implements DialogInterface.OnClickListener {
	ProductEditReloadListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.reloadProduct(activity);
	}

	final ProductEditActivity activity;
}
