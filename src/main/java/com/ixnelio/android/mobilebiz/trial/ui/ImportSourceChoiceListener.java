/*
 * Handles the import-source choice by storing the chosen index as the activity's mode and
 * dismissing the dialog. For index 1 it checks for a stored Dropbox token, showing dialog 5 if the
 * token is missing. It then checks connectivity and starts a LoadReportTask filtered to
 * importFolder, whose DropboxFilesCallback fills the file list. For any other index it lists the
 * local CSV files and shows dialog 2 at once.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ImportSourceChoiceListener implements DialogInterface.OnClickListener {

	final ImportCsvActivity activity;

	ImportSourceChoiceListener(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {

		this.activity.mode = which;
		dialog.dismiss();

		// source 1 is Dropbox
		if (this.activity.mode == 1) {

			boolean isDropboxLinked = !(DropboxSettings.getAccessToken(this.activity.preferences) == null);

			if (!isDropboxLinked) {
				this.activity.showDialog(5);
			}

			else {

				boolean isOnline = AppUtils.isOnline(this.activity);
				if (!isOnline) {
					AppUtils.showMessage(this.activity, "Internet connection is required.");
				}

				else {

					new LoadReportTask(this.activity, this.activity.preferences).setFilter(this.activity.importFolder)
																		.useDefaults()
																		.setCallback(new DropboxFilesCallback(this))
																		.execute();
				}
			}

		}

		else {

			this.activity.fileNames = this.activity.listCsvFiles();
			this.activity.showDialog(2);
		}
	}
}
