/*
 * Dialog button handler for the product edit screen; its click does nothing beyond what the dialog
 * does on its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductEditDismissListener implements DialogInterface.OnClickListener {
	ProductEditDismissListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	final ProductEditActivity activity;
}
