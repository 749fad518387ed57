/*
 * Dialog click handler that applies the clicked index as the activity's second tax code and then
 * dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxRateSelectListener implements DialogInterface.OnClickListener {

	final SalesApplyTaxActivity activity;

	TaxRateSelectListener(SalesApplyTaxActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.applyTax2Code(i);
		dialoginterface.dismiss();
	}
}
