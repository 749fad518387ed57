package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Clears the default, showing the "not set" text, and empties the value field.
 */
final class ProductEditClearListener implements DialogInterface.OnClickListener {
	ProductEditClearListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String notset = activity.getString(R.string.notset);
		activity.defaultView.setText(notset);
		activity.valueView.setText("");
	}

	final ProductEditActivity activity;
}
