/*
 * Dialog button listener that starts Dropbox linking through AppUtils.linkDropbox with the import
 * activity and a null second argument, whichever button is pressed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ImportCsvDropboxLinkListener implements DialogInterface.OnClickListener {

	final ImportCsvActivity activity;
	
	ImportCsvDropboxLinkListener(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.linkDropbox(activity, null);
	}
}
