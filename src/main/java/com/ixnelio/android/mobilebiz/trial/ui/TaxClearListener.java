/*
 * Clears the first tax code in CompanyTax. It empties tax1CodeField and sets the tax1CodeButton
 * caption back to the notset string resource.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

final class TaxClearListener implements DialogInterface.OnClickListener {
	
	final CompanyTax activity;
	
	TaxClearListener(final CompanyTax ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		
		activity.tax1CodeField.setText("");
		activity.tax1CodeButton.setText(
				activity.getString(R.string.notset));
		
	}
	
}
