/*
 * Deletes the activity's selected company when the confirming button is pressed, reports the
 * outcome, and reloads the company list either way.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CompanyDeleteListener implements DialogInterface.OnClickListener {
	final CompaniesActivity activity;

	CompanyDeleteListener(CompaniesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean done = false;
		// An AppException leaves done false, so it is reported as a failure.
		try {
			done = activity.dataStore.deleteCompany(activity.companyId, true);
		} catch (AppException ex) {
		}

		AppUtils.showMessage(activity, done ? "Company was deleted"
				: "Failed to delete the company");

		activity.loadCompanyList();
	}
}
