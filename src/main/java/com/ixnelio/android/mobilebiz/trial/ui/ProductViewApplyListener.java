/*
 * Dialog button handler on the product view screen that sets the item picture to the path in
 * tempImageUri, so that field must be filled before the dialog appears.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductViewApplyListener implements DialogInterface.OnClickListener {
	ProductViewApplyListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.updatePicture(activity.tempImageUri);
	}

	final ProductViewActivity activity;
}
