/*
 * Cancel handler for the company delete prompt; the click is ignored, so the company is kept.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CompanyDeleteCancelListener implements
        DialogInterface.OnClickListener {
	final CompaniesActivity activity;

	CompanyDeleteCancelListener(CompaniesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
