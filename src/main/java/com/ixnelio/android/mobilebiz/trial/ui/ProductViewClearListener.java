/*
 * Dialog button handler that clears the item picture by passing null to updatePicture.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductViewClearListener implements DialogInterface.OnClickListener {
	ProductViewClearListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.updatePicture(null);
	}

	final ProductViewActivity activity;
}
