/*
 * Dialog button handler for the category edit screen whose click does nothing, so that button
 * makes no change to the category.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CategoryEditCancelListener implements DialogInterface.OnClickListener {
	final CategoryEditActivity activity;

	CategoryEditCancelListener(CategoryEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
