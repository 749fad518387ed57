/*
 * Adds a company in the background from prepared ContentValues and shows a progress dialog from
 * construction until the result arrives. It then reports success or failure, and on success it
 * sets RESULT_OK and finishes the address screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CompanyAddTask extends AsyncTask {
	final CompanyAddressActivity activity;
    private ProgressDialog progressDialog;
    private ContentValues values;

    CompanyAddTask(CompanyAddressActivity activity, ContentValues values) {
        this.activity = activity;
        this.values = values;

        // The dialog opens in the constructor, so the task must be built on the UI thread and
        // executed promptly.
        progressDialog = ProgressDialog.show(activity, null, "Please wait ..",
                false, false);

    }

	@Override
	protected Object doInBackground(Object... params) {
		// Any positive value from addCompany counts as success; zero or a negative value counts as
		// failure.
		return activity.session
                .addCompany(values, activity.sessionState) > 0 ? true
				: false;
	}

	@Override
	protected void onPostExecute(Object result) {
        Boolean status = (Boolean) result;

        super.onPostExecute(status);

		// A failing dismiss is swallowed so that the message and the result handling still run.
		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
		}

        AppUtils.showMessage(activity, status ? "Company was added"
				: "Failed to add company");

		// RESULT_OK is returned and the activity finishes only when the company was added.
		if (status) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
