/*
 * Passes the picked index to CompanyTax.showTax2Code, then dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxPickListener implements DialogInterface.OnClickListener {
	
	final CompanyTax activity;
	
	TaxPickListener(final CompanyTax ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		activity.showTax2Code(choice);
		dialog.dismiss();
	}
	
}
