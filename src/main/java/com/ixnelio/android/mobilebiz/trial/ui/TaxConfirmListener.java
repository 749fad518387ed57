/*
 * Dialog click handler that saves the activity's tax settings, passing true, and dismisses the
 * dialog once the save call returns.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxConfirmListener implements DialogInterface.OnClickListener {

	final SalesApplyTaxActivity activity;

	TaxConfirmListener(SalesApplyTaxActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {

		activity.saveTaxSettings(true);
		dialoginterface.dismiss();
	}

}
