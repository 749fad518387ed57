/*
 * Downloads one Dropbox file on a background thread into app-private storage and hands the copy to
 * the import activity. onPreExecute shows a cancelable spinner, and doInBackground runs
 * downloadFile. onPostExecute dismisses the spinner and then either opens the copy with
 * showCsvFile or shows an error and clears the file selection. errorMessage carries any exception
 * text from the background step to the UI step.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class DropboxFileDownloadTask extends AsyncTask {

	final ImportCsvActivity activity;
	private ProgressDialog progressDialog;
	private String fileName;
	private String errorMessage;

	DropboxFileDownloadTask(ImportCsvActivity activity, String fileName) {
		super();
		this.activity = activity;
		this.fileName = fileName;
	}

	/**
	 * Returns null without trying when no access token is stored, the device is offline or the
	 * application holds no Dropbox client; only a thrown exception sets errorMessage.
	 */
	private final File downloadFile() {

		Application application = this.activity.getApplication();
		boolean isDropboxLinked = !(DropboxSettings.getAccessToken(this.activity.preferences) == null);

		if (!isDropboxLinked) {
			return null;
		}

		boolean isOnline = AppUtils.isOnline(this.activity);
		if (!isOnline) {
			return null;
		}

		com.dropbox.core.v2.DbxClientV2 dbxClient = ((MyApplication) application).getDropboxClient();

		if (dbxClient == null) {
			return null;
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {

			// The remote path is the activity's importFolder plus "/" plus the file name.
			inputStream = dbxClient.files()
									.download(this.activity.importFolder + "/" + fileName)
									.getInputStream();

			// Every download writes to the same fixed file in the app's files directory, so each
			// call replaces the previous copy.
			File file = new File(this.activity.getFilesDir(), "dropbox-csv-import");
			outputStream = new FileOutputStream(file);

			AppUtils.copyToFile(inputStream, file);
			return file;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
				}
			}
		}

		// Reached only after an exception, since success returns inside the try.
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadFile();
	}

	@Override
	protected void onPostExecute(Object result) {

		File file = (File) result;

		// Guarded because showing the dialog may have failed, leaving progressDialog null.
		try {
			this.progressDialog.dismiss();
		} catch (Exception e) {
		}

		if (file != null) {
			this.activity.showCsvFile(fileName, file);
		}

		else {
			AppUtils.showMessage(this.activity, "Failed to download data file. "+errorMessage);
			this.activity.clearFileSelection();
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			this.progressDialog = ProgressDialog.show(this.activity, null, "Downloading the file ..", true, true);
		} catch (Exception e) {
		}
	}
}
