/*
 * Dialog button handler for the product view screen; its click does nothing beyond what the dialog
 * does on its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductViewNoOpListener implements DialogInterface.OnClickListener {
	ProductViewNoOpListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	final ProductViewActivity activity;
}
