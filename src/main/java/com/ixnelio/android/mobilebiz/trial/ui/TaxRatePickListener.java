/*
 * Passes the picked index to CompanyTax.showTax1Code, then dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxRatePickListener implements DialogInterface.OnClickListener {

	final CompanyTax activity;
	
	TaxRatePickListener(final CompanyTax parent) {
		activity = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		activity.showTax1Code(choice);
		dialog.dismiss();
	}
	
}
