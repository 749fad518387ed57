/*
 * Handles a pick in the edit actions list by closing the dialog first and then passing the picked
 * position to onEditActionSelected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ProductViewChoiceListener implements DialogInterface.OnClickListener {
	ProductViewChoiceListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onEditActionSelected(which);
	}

	final ProductViewActivity activity;
}
