package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Opens the new tax code form when the button is pressed.
 */
final class ProductEditReloadListener implements DialogInterface.OnClickListener {
	ProductEditReloadListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.openNewTaxCode(activity);
	}

	final ProductEditActivity activity;
}
