/*
 * Resets the print totals settings to their defaults off the UI thread. A cancelable "Please wait"
 * dialog opens first. helper.resetDefaults then runs in the background with the screen, its
 * repository and defaults. Afterwards the dialog closes, a toast is shown and the screen finishes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PrintTotalsResetTask extends AsyncTask {
	private PrintTotalsResetTask(PrintTotals totals) {
		super();
		this.totals = totals;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		totals.helper.resetDefaults(totals, totals.repository, totals.defaults);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		try {
			// Errors from dismissing are swallowed, so the toast and finish still run.
			progressDialog.dismiss();
		} catch (Exception exception) {
		}
		AppUtils.showToast(totals, "Setting was reset to default values.");
		totals.finish();
	}

	@Override
	protected final void onPreExecute() {
		ProgressDialog dialog = ProgressDialog.show(totals, null,
				"Please wait", true, true);
		progressDialog = dialog;
	}

	private ProgressDialog progressDialog;
	final PrintTotals totals;

	/**
	 * The byte argument is ignored; this simply calls the private constructor.
	 */
	PrintTotalsResetTask(PrintTotals totals, byte marker) {
		this(totals);
	}
}
