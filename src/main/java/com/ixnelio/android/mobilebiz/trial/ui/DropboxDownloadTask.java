package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a chosen IIF file from Dropbox.
 * 
 * Task: 
 *   1. downloads file from Dropbox to the private device memory of the app
 *   2. hands the result to the activity for import 
 */
public final class DropboxDownloadTask extends AsyncTask {

	// Progress window
	private ProgressDialog dialog;
	
	final MBQBI owner;
	
	private String remotePath;
	
	/**
	 * Constructor.
	 * @param activity
	 * 		hosting activity
	 */
	public DropboxDownloadTask(final MBQBI activity, 
			final String filePath) {
		owner = activity;
		remotePath = filePath;
		try {
			dialog = ProgressDialog.show(activity, 
					null, "Downloading the file ..", true, true);
		} catch (Exception e) {
		}
	}

	@Override
    protected final Object doInBackground(Object... arg0) {
		// First make sure Dropbox is linked
		if (DropboxSettings.getLinkedAccount(owner.preferences) == null
				|| !AppUtils.isDropboxLinked(owner)) {
			return null;
		}
		// Get app singleton with its Dropbox client reference
		MyApplication app = (MyApplication) 
				owner.getApplication();
		com.dropbox.core.v2.DbxClientV2 dropboxClient = app.getDropboxClient();
		if (dropboxClient == null) {
			return null;
		}
		FileOutputStream fos = null;
		InputStream in = null;
		File targetFile = null;
		try {
			in = dropboxClient.files().download(
					remotePath).getInputStream();
			// Write it to the private files of the app
			targetFile = new File(owner.getFilesDir(), "dropbox-iif-file");
			fos = new FileOutputStream(targetFile);
			// Use convenience function to copy InputStream to File
			AppUtils.copyStreamToFile(in, targetFile);
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
			return null;
		} catch (com.dropbox.core.v2.files.DownloadErrorException e) { 
			e.printStackTrace();
			return null;
		} catch (com.dropbox.core.DbxException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore exceptions
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// Ignore exceptions
				}
			}
		}
		return targetFile;
    }

	@Override
    protected final void onPostExecute(Object result) {
    	// Hide progress window
		try {
			dialog.dismiss();
    	} catch (Exception e) {
    		/// Ignore exceptions thrown  
    	}
		// A null result still goes to the import task, which must handle no file.
		File remoteFile = (File) result;
		// Start import process
		owner.importFile = remoteFile;
		owner.startTask(MBQBI.TASK_IMPORT);
	}
}
