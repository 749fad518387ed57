package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;

/**
 * Accepts the blank sales price and saves when the dialog is confirmed; the entered value is not
 * used here.
 */
public final class ProductEditTextInputCallback extends ConfirmDialogFragment {
	ProductEditTextInputCallback(ProductEditActivity activity) {
	super();
	this.activity = activity;
	}

	@Override
	protected final void onConfirm(String value) {
	activity.salesPriceConfirmed = true;
	activity.saveProduct();
	}

	final ProductEditActivity activity;
}
