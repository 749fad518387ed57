/*
 * Dialog button handler that passes the view captured at construction to applyStockAdjustment;
 * nothing is read from the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.view.View;

final class ProductViewTapListener implements DialogInterface.OnClickListener {
	ProductViewTapListener(ProductViewActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.applyStockAdjustment(view);
	}

	final ProductViewActivity activity;
	private final View view;
}
