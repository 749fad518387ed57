/*
 * Takes the tax type name and id at the picked index from two parallel arrays, then refreshes the
 * CompanyTax view.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxSelectionListener implements DialogInterface.OnClickListener {
	
	final CompanyTax activity;
	
	TaxSelectionListener(final CompanyTax ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int choice) {
		// taxTypeNames and taxTypeIds must share order and length, or the stored name and id will
		// not belong together.
		activity.selectedTaxType = activity.taxTypeNames[choice];
		activity.selectedTaxTypeId = activity.taxTypeIds[choice];
		activity.refreshView();
	}
	
}
