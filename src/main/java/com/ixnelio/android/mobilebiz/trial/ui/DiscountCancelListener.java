/*
 * Dialog click handler that only dismisses the dialog it belongs to; the discount activity is held
 * but unused.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DiscountCancelListener implements DialogInterface.OnClickListener {

	final SalesApplyDiscountActivity activity;

	DiscountCancelListener(SalesApplyDiscountActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
