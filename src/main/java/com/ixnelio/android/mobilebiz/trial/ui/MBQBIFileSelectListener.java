/*
 * Dialog click listener for choosing a Dropbox file. It stores the clicked index on MBQBI, joins
 * dropboxFolder and that entry of fileNames with a slash, and starts a DropboxDownloadTask for the
 * resulting path.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class MBQBIFileSelectListener implements 	DialogInterface.OnClickListener {

	final MBQBI owner;
	
	MBQBIFileSelectListener(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.selectedFile = which;
		String filePath = owner.dropboxFolder + "/" + owner.fileNames[owner.selectedFile];
		new DropboxDownloadTask(owner, filePath).execute(new Void[0]);
	}
}
