/*
 * Downloads a logo from a URL into a file on a background thread for CompanyLogoActivity, showing
 * a progress dialog meanwhile. onPreExecute shows the dialog on the UI thread, and doInBackground
 * fetches the stream and saves it. onPostExecute then closes the dialog. On failure it shows a
 * message; on success it returns the URL and file name as an OK result and finishes the activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class LogoDownloadTask extends
		AsyncTask<Void, Void, Boolean> {

	final CompanyLogoActivity activity;
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so the task must run through
	 * execute, which calls both.
	 */
	private ProgressDialog progressDialog;

	private String url;

	private File file;

	LogoDownloadTask(
			final CompanyLogoActivity parent,
			final String url,
			final File file) {
		activity = parent;
		this.url = url;
		this.file = file;
	}

	/**
	 * Returns true only when saveStream reports success. Any exception while opening, reading or
	 * saving is printed and becomes false.
	 */
	private Boolean downloadLogo() {
		HttpURLConnection connection = null;
		try {
			URL u = new URL(this.url);
			connection = (HttpURLConnection) u
					.openConnection();
			InputStream inputStream = new BufferedInputStream(
					connection.getInputStream());
			boolean result = AppUtils.saveStream(inputStream,
					this.file);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The connection is disconnected on both success and failure, whenever it was created.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return downloadLogo();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (!result) {
			AppUtils.showMessage(this.activity,
					"Failed to download the logo.");
		} else {
			Intent data = new Intent();
			data.putExtra("logourl", this.url);
			// Only the file name, not its full path, goes into the result under logofilepath.
			data.putExtra("logofilepath",
					this.file.getName());
			this.activity.setResult(Activity.RESULT_OK, data);
			this.activity.finish();
		}
	}

	@Override
	protected void onPreExecute() {
		// The last argument is false, so the dialog cannot be cancelled while the download runs.
		progressDialog = ProgressDialog.show(
				this.activity, null,
				"Checking your logo online ..",
				false, false);
	}

}
