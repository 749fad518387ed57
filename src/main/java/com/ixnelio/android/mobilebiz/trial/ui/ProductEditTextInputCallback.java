package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;

/**
 * Marks the product changed and saves when the input dialog is confirmed; the entered value is not
 * used here.
 */
final class ProductEditTextInputCallback extends ConfirmDialogFragment {
	ProductEditTextInputCallback(ProductEditActivity activity) {
	super();
	this.activity = activity;
	}

	@Override
	protected final void onConfirm(String value) {
	activity.changed = true;
	activity.saveChanges();
	}

	final ProductEditActivity activity;
}
