/*
 * Dialog button handler that opens the item dialog through AppUtils with a null Integer. The casts
 * fix which overload of showItemDialog is called.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ProductViewDialogListener implements DialogInterface.OnClickListener {
	ProductViewDialogListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.showItemDialog((Activity) activity, (Integer) null);
	}

	final ProductViewActivity activity;
}
