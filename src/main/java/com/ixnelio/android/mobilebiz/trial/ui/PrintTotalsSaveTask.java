/*
 * Saves the print totals settings off the UI thread. A cancelable "Please wait" dialog opens first
 * and saveSettings runs in the background. Its Integer result then picks the toast text before the
 * screen finishes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PrintTotalsSaveTask extends AsyncTask {
	private PrintTotalsSaveTask(PrintTotals totals) {
		super();
		this.totals = totals;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return totals.saveSettings();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The background result must be an Integer, or this cast throws.
		Integer integer = (Integer) result;
		try {
			progressDialog.dismiss();
		} catch (Exception exception) {
		}
		// Any result above zero counts as success: 3 shows the saved message, while 0 or less
		// shows the failure text. A null result throws when unboxed.
		String msg = (integer.intValue() > 0) ? "All settings were saved."
				: "Failed to save settings";
		AppUtils.showToast(totals, msg);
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

	PrintTotalsSaveTask(PrintTotals totals, byte marker) {
		this(totals);
	}
}
