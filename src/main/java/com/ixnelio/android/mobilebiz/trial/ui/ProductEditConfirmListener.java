/*
 * Dialog button handler for the product edit screen; a click deletes the product through the
 * activity's deleteProduct.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductEditConfirmListener implements DialogInterface.OnClickListener {
	ProductEditConfirmListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.deleteProduct();
	}

	final ProductEditActivity activity;
}
