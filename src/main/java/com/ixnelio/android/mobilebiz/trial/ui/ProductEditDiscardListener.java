package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Discards edits by removing the temp file first, then closing the screen.
 */
final class ProductEditDiscardListener implements DialogInterface.OnClickListener {
	ProductEditDiscardListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.removeFile(activity, activity.tempFile);
		activity.finish();
	}

	final ProductEditActivity activity;
}
