/*
 * Cancel handler for the companies options dialog; the click is ignored and no company action
 * runs.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CompaniesOptionsCancelListener implements
		DialogInterface.OnClickListener {
	final CompaniesActivity activity;

    CompaniesOptionsCancelListener(CompaniesActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
