/*
 * Dialog click handler that empties the activity's first tax rate field when any button or item is
 * clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ClearTaxFieldListener implements DialogInterface.OnClickListener {

	final SalesApplyTaxActivity activity;

	ClearTaxFieldListener(SalesApplyTaxActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.tax1RateField.setText("");
	}
}
