/*
 * Dialog click handler that applies the discount through the activity first and closes the dialog
 * only after that.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DiscountConfirmListener implements DialogInterface.OnClickListener {

	final SalesApplyDiscountActivity activity;

	DiscountConfirmListener(SalesApplyDiscountActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.applyDiscount();
		dialoginterface.dismiss();
	}
}
