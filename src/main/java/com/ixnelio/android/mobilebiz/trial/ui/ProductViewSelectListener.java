/*
 * Handles a pick in the more-actions list by closing the dialog first and then passing the picked
 * position to onMoreActionSelected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductViewSelectListener implements DialogInterface.OnClickListener {
	ProductViewSelectListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onMoreActionSelected(which);
	}

	final ProductViewActivity activity;
}
