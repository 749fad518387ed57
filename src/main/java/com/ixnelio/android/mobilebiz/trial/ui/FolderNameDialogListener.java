/*
 * When the folder-name dialog's button is pressed, reads the typed name and asks the file picker
 * to create that folder, or shows a message instead.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class FolderNameDialogListener implements DialogInterface.OnClickListener {
	private final EditText et_name;
	final FilePickerActivity activity;

	FolderNameDialogListener(FilePickerActivity filePickerActivity,
			EditText e) {
		activity = filePickerActivity;
		et_name = e;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = AppUtils.getText(et_name);

		// Any name that isEmpty rejects shows the message and creates nothing.
		if (AppUtils.isEmpty(newName)) {
			AppUtils.showMessage(activity, "Invalid folder name");
		} else {
			FilePickerActivity.createFolder(activity, newName);
		}
	}

}
