package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Clears the tax code, showing the "not set" text, and empties the hidden tax code id.
 */
final class ProductEditClearListener implements DialogInterface.OnClickListener {
	ProductEditClearListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String notset = activity.getString(R.string.notset);
		activity.taxCodeButton.setText(notset);
		activity.taxCodeEdit.setText("");
	}

	final ProductEditActivity activity;
}
