/*
 * A dialog button handler holding the file picker activity; its click callback leaves the activity
 * untouched.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class FilePickerDismissListener implements DialogInterface.OnClickListener {
	final FilePickerActivity activity;

	FilePickerDismissListener(FilePickerActivity filePickerActivity) {
		activity = filePickerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}

}
