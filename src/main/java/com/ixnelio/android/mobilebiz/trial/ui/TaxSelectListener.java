/*
 * Dialog click handler that applies the clicked index as the activity's first tax code and then
 * dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxSelectListener implements DialogInterface.OnClickListener {

	final SalesApplyTaxActivity activity;

	TaxSelectListener(SalesApplyTaxActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.applyTax1Code(i);
		dialoginterface.dismiss();
	}
}
