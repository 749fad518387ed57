/*
 * Loading callback for the Dropbox file list. When loading starts it shows a cancelable
 * "Connecting to Dropbox" spinner. When loading finishes it dismisses the spinner, stores the
 * result on the activity as dropboxFiles and as the fileNames array, and then opens dialog 2.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;

import java.util.ArrayList;

final class DropboxFilesCallback implements LoadCallback {

	final ImportSourceChoiceListener choiceListener;
	private ProgressDialog progressDialog;

	DropboxFilesCallback(ImportSourceChoiceListener choiceListener) {
		super();
		this.choiceListener = choiceListener;
	}
	
	@Override
	public final void onLoadStarted() {
		try {
			this.progressDialog = ProgressDialog.show(this.choiceListener.activity, null, "Connecting to Dropbox ..", true, true);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onLoadFinished(Object result) {

		try {
			this.progressDialog.dismiss();
		} catch (Exception e) {
		}

		// The result is expected to be a non-null ArrayList of file names.
		this.choiceListener.activity.dropboxFiles = (ArrayList<String>) result;

		this.choiceListener.activity.fileNames = this.choiceListener.activity.dropboxFiles.toArray(new String[this.choiceListener.activity.dropboxFiles.size()]);
		this.choiceListener.activity.showDialog(2);

	}

}
