package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;

import java.util.ArrayList;

final class DropboxProgressCallback implements LoadCallback {
	
	final MBQBI owner;
	
	// Progress window
	private ProgressDialog dialog;

	DropboxProgressCallback(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onLoadStarted() {
		// Failure to show the dialog is ignored, so dialog may stay null.
		try {
			dialog = ProgressDialog.show(owner, 
					null, "Connecting to Dropbox ..", true, true);
		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onLoadFinished(Object result) {
		// Hide progress window
		try {
			// Dialog may be null or already gone; the error is ignored.
			dialog.dismiss();
    	} catch (Exception e) {
    		/// Ignore exceptions thrown  
    	}
		// Show the dialog with the Dropbox files found
		owner.dropboxFiles = (ArrayList) result;
		owner.showDialog(3);
	}
}
