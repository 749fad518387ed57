package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;

/**
 * Accepts the blank sales price and saves when the dialog is confirmed; the entered value is not
 * used here.
 */
public final class ProductEditTextInputCallback extends ConfirmDialogFragment {
	public ProductEditTextInputCallback() {
	this(null);
	}

	ProductEditTextInputCallback(ProductEditActivity activity) {
	super();
	this.activity = activity;
	}

	@Override
	protected final void onConfirm(String value) {
	// The retained fragment outlives a rotated activity, so the current host is asked for.
	ProductEditActivity host = (ProductEditActivity) getActivity();
	host.salesPriceConfirmed = true;
	host.saveProduct();
	}

	final ProductEditActivity activity;
}
