/*
 * On any click, calls AppUtils.openFeature with the CompanyTax activity and the Integer 4,
 * ignoring which button or item was chosen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class TaxReportPickListener implements DialogInterface.OnClickListener {
	
	final CompanyTax activity;
	
	TaxReportPickListener(final CompanyTax ui) {
		activity = ui;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		
		AppUtils.openFeature(activity, Integer.valueOf(4));
		
	}
	
}
