/*
 * Copies the activity's selected company in the background, including settings, lists, customers
 * and items as flagged on the activity, behind a progress dialog opened in onPreExecute.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class CompanyCopyTask extends AsyncTask {
	private ProgressDialog progressDialog;
	final CompaniesActivity activity;

	public CompanyCopyTask(CompaniesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean status = false;
		activity.dataStore.copyCompany(
				activity.companyId,
				activity.copySettings, activity.copyLists, activity.copyCustomers, activity.copyItems);
		// Status becomes true whenever copyCompany returns, because no result from that call is
		// checked.
		status = true;
		return status;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);

		// The dialog was created in onPreExecute, which runs before this callback.
		progressDialog.dismiss();
		AppUtils.showMessage(activity, (Boolean) result ? "Company was copied" : "Failed to copy company");
	}

	@Override
	protected void onPreExecute() {
		// prepare for a progress bar dialog
		progressDialog = ProgressDialog.show(activity, null, "Please wait ..",
				false, false);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate((String[]) values);
	}
}
