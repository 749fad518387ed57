/*
 * Dialog button handler that calls startCompanyTask on the owning companies activity, whatever
 * button position is reported.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class CompaniesRefreshListener implements
		DialogInterface.OnClickListener {
	final CompaniesActivity activity;

    CompaniesRefreshListener(CompaniesActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startCompanyTask();
	}
}
