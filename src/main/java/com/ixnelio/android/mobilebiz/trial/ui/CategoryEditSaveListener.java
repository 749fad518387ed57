/*
 * Dialog button handler that calls deleteCategory on the owning category edit activity, whatever
 * button position is reported.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CategoryEditSaveListener implements DialogInterface.OnClickListener {
	final CategoryEditActivity activity;

	CategoryEditSaveListener(CategoryEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteCategory();
	}
}
