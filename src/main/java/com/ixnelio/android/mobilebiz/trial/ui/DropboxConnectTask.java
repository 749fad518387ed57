package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;


/**
 * Connects to Dropbox and lists the remote files off the UI thread, then shows the file-choice
 * dialog.
 */
final class DropboxConnectTask extends AsyncTask {

	final RestoreDbActivity activity;
	private ProgressDialog progressDialog;

	private DropboxConnectTask(RestoreDbActivity restoreDbActivity) {
		activity = restoreDbActivity;
	}

	// Package-visible entry point; the byte parameter only selects this constructor.
	DropboxConnectTask(RestoreDbActivity restoreDbActivity, byte marker) {
		this(restoreDbActivity);
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		// The file list is written on the background thread and is only read in onPostExecute,
		// which runs after this finishes.
		activity.listDropboxFiles();
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		try {
			// progressDialog stays null if show() failed in onPreExecute, and dismiss can also
			// throw once the window is gone; either way dialog 3 must still open.
			progressDialog.dismiss();
		} catch (Exception exception) {
			;
		}
		activity.showDialog(3);
	}

	@Override
	protected final void onPreExecute() {
		try {
			// The progress dialog is indeterminate and cancelable; cancelling it does not stop the
			// task.
			progressDialog = ProgressDialog.show(activity, null,
					"Connecting to Dropbox ..", true, true);
		} catch (Exception exception) {
		}
	}

}
