package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public final class CompanyCopyTask extends AsyncTask {
	private ProgressDialog progressDialog;
	final CompaniesActivity activity;

	public CompanyCopyTask(CompaniesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Always returns false, whatever copyCompany does; only copySettings is passed of the copy
		// flags.
		boolean status = false;
		activity.db.copyCompany(
				activity.companyId,
				activity.copySettings);
		return status;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);

		// progressDialog is created in onPreExecute, which runs before this method.
		progressDialog.dismiss();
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
