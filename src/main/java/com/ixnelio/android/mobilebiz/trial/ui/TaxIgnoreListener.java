/*
 * Dialog click handler for CompanyTax with an empty body, so any click does nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxIgnoreListener implements DialogInterface.OnClickListener {
	
	final  CompanyTax activity;
	
	TaxIgnoreListener( final CompanyTax ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int id) {
		
	}
	
}
