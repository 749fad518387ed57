/*
 * Passes the picked position in the picture options list to onPictureOptionSelected; the dialog is
 * not dismissed here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductViewItemListener implements DialogInterface.OnClickListener {
	ProductViewItemListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.onPictureOptionSelected(which);
	}

	final ProductViewActivity activity;
}
