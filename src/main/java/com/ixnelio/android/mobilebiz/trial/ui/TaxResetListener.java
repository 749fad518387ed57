/*
 * Clears the second tax code in CompanyTax. It empties tax2CodeField and sets the tax2CodeButton
 * caption back to the notset string resource.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

final class TaxResetListener implements DialogInterface.OnClickListener {
	
	final CompanyTax activity;
	
	TaxResetListener(final CompanyTax ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		
		activity.tax2CodeField.setText("");
		activity.tax2CodeButton.setText(
				activity.getString(R.string.notset));
		
	}
	
}
