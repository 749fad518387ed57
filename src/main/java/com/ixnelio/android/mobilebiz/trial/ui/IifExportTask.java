package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Exports sales to an IIF file and copies the file to Dropbox 
 * when Dropbox is linked
 */
public final class IifExportTask extends AsyncTask {

	final MBQBE activity;
	
	/**
	 * Constructor. Sets references to calling activity.
	 * @param activityRef
	 * 		reference to calling activity
	 */
	public IifExportTask(final MBQBE activityRef) {
		activity = activityRef;
	}
	
	@Override
    protected final Object doInBackground(Object... arg0) {
		// Folder and file name both follow the current export selection; each export writes to
		// sales.iif.
		String folderPath = AppUtils.getExportFolder(activity, activity.exportSelection);
		String fname = folderPath + File.separator + "sales.iif";
		return activity.session.exportIif(activity.exportSelection, fname);
    }

	@Override
    protected final void onPostExecute(Object result) { 
		File iifFile = (File) result;
		// A null result from exportIif means the file was not written.
		if (iifFile == null) {
			AppUtils.showToast(activity, "Failed to create IIF file");
		} else {
			// See if copying into Dropbox folder is needed
			if (AppUtils.isDropboxLinked(activity)) {
				try {
					// Get app singleton with its Dropbox client reference
					MyApplication app = (MyApplication) 
							activity.getApplicationContext();
					com.dropbox.core.v2.DbxClientV2 dropboxClient = app.getDropboxClient();
					// With no client object the upload is skipped with no message, and the
					// finished toast still shows.
					if (dropboxClient != null) {
						activity.uploadFile(
								dropboxClient, iifFile);
					}
				} catch (FileNotFoundException e) {
					Log.e(MBQBE.class.getSimpleName(), 
						activity.getString(R.string.qb_msg_cant_find_iif_on_sdcard), 
							e);
				} catch (com.dropbox.core.v2.files.UploadErrorException e) {
					Log.e(MBQBE.class.getSimpleName(),
						activity.getString(R.string.qb_msg_save_iif_to_dropbox_failed), 
							e);
				} catch (com.dropbox.core.DbxException e) {
					Log.e(MBQBE.class.getSimpleName(), 
						activity.getString(R.string.qb_msg_save_iif_to_dropbox_failed), 
							e);
				} catch (IOException e) {
					Log.e(MBQBE.class.getSimpleName(), 
						activity.getString(R.string.qb_msg_save_iif_to_dropbox_failed), 
							e);
				} 
			}
			AppUtils.showToast(activity, "Finished IIF export");
		}
	}
}
