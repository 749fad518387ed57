/*
 * Lets the user choose where an IIF file comes from, pick the file and run the import, all through
 * numbered managed dialogs. Dialog 1 chooses the source. handleChoice then lists local .iif files
 * into fileNames for dialog 2, or starts a Dropbox load whose names dialog 3 reads from
 * dropboxFiles. Dialogs 5, 6 and 7 report an unlinked Dropbox, no files, or an unreadable file.
 * Choosing a file sets importFile, and startTask parses it into parser before starting
 * QbImportTask; dialog 4 sizes its progress bar from that parser. onImportFinished stores the time
 * and counts of the last import as company settings.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.IifParser;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * QuickBooks import: picks an IIF file from the import folder or the company's Dropbox folder and
 * imports its lists (QbImportTask).
 */
public class MBQBI extends BaseActivity {

	/**
	 * The only task code startTask acts on; any other code returns at once.
	 */
	static final int TASK_IMPORT = 1;

	ReportDatabase2 db;
	CompanySettings company;
	IifParser parser;
	ProgressDialog progressDialog;
	/**
	 * Names that dialog 3 offers; null is read as no files.
	 */
	ArrayList dropboxFiles;
	String dropboxFolder;
	String[] fileNames;
	int selectedFile;
	File importFile;
	private QbImportTask importTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = session;
		company = sessionState;
		// Dropbox files are looked for in the qb subfolder of the company's Dropbox folder.
		dropboxFolder = AppUtils.getDropboxFolder(this, company) + "/qb";
		setTitle("Quickbooks import");
		setContentView(R.layout.activity_qb_import);
	}

	public void onImportClick(View v) {
		showDialog(1);
	}

	/** The source chosen in dialog 1: 0 the import folder, 1 Dropbox. */
	final void handleChoice(int which) {
		if (which == 0) {
			// File.list gives null when the data directory can't be listed, so null and an empty
			// result both lead to dialog 6; the filter lowercases names, so DATA.IIF matches too.
			fileNames = AppUtils.getDataDir(this).list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".iif");
				}
			});
			if (fileNames == null || fileNames.length == 0) {
				showDialog(6);
			} else {
				showDialog(2);
			}
		} else if (!AppUtils.isDropboxLinked(this)) {
			showDialog(5);
		} else {
			new LoadReportTask(this, preferences).setFilter(dropboxFolder).useDefaults()
					.setCallback(new DropboxProgressCallback(this)).execute();
		}
	}

	/** Runs the import of importFile; a file that can't be read is reported. */
	final void startTask(int task) {
		if (task != TASK_IMPORT) {
			return;
		}
		try {
			// A missing file goes through the same catch as a read failure, so both show dialog 7
			// and no task starts.
			if (importFile == null) {
				throw new IOException("no file");
			}
			// The parser is built here, before the task, so dialog 4 can take its record count as
			// the progress maximum.
			parser = new IifParser(importFile, company.getId());
		} catch (IOException e) {
			showDialog(7);
			return;
		}
		CheckBox clear = (CheckBox) findViewById(R.id.qb_clearfirst);
		// A missing check box counts as unchecked, so the import runs without clearing first.
		importTask = new QbImportTask(this, company.getId(), clear != null && clear.isChecked());
		importTask.execute();
	}

	/** Keeps when the last import ran and what it brought in. */
	final void onImportFinished() {
		// Without a started task there are no counts to keep, so nothing is saved.
		if (importTask == null) {
			return;
		}
		// Stored as milliseconds since the epoch, as text.
		company.saveSetting("qb_lastimport", String.valueOf(System.currentTimeMillis()));
		// For example "12 contacts, 40 items, 3 taxes, 2 terms, 4 payment methods, 9 accounts, 1
		// employees".
		company.saveSetting("qb_lastimport_counts", importTask.entityCount + " contacts, " + importTask.itemCount + " items, "
				+ importTask.taxCount + " taxes, " + importTask.termsCount + " terms, " + importTask.paymentCount + " payment methods, "
				+ importTask.accountCount + " accounts, " + importTask.employeeCount + " employees");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			return builder.setTitle("Select data file location").setItems(new String[] { "SD card", "Dropbox" }, new MBQBIChoiceListener(this))
					.setNegativeButton(R.string.cancel, new MBQBICancelListener(this)).create();
		case 2:
			return builder.setTitle("Choose IIF file").setItems(fileNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectedFile = which;
					// The index points into fileNames as handleChoice listed it, and the file is
					// opened from the local data folder.
					importFile = new File(AppUtils.getDataDir(MBQBI.this), fileNames[which]);
					startTask(TASK_IMPORT);
				}
			}).setNegativeButton(R.string.cancel, new MBQBIDismissListener(this)).create();
		case 3:
			// Dialog 3 overwrites fileNames with the Dropbox names, so fileNames holds whichever
			// list was built last.
			fileNames = dropboxFiles == null ? new String[0] : (String[]) dropboxFiles.toArray(new String[dropboxFiles.size()]);
			if (fileNames.length == 0) {
				return builder.setMessage("No IIF files in the Dropbox folder " + dropboxFolder).setPositiveButton(R.string.ok, new MBQBINoopListener(this)).create();
			}
			return builder.setTitle("Choose IIF file").setItems(fileNames, new MBQBIFileSelectListener(this))
					.setNegativeButton(R.string.cancel, new MBQBIDismissListener(this)).create();
		case 4:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Importing ..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			// Before any parser exists the maximum is 0.
			progressDialog.setMax(parser == null ? 0 : parser.getRecordCount());
			return progressDialog;
		case 5:
			return builder.setTitle("Dropbox is required").setView(AppUtils.createMessageView(this, "Would you like to setup Dropbox now?"))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.linkDropbox(MBQBI.this, null);
						}
					}).setNeutralButton("Retry", new MBQBIRetryListener(this)).setNegativeButton(R.string.no, new MBQBINoopListener(this)).create();
		case 6:
			return builder.setMessage("No IIF files in " + AppUtils.getDataDir(this).getAbsolutePath()).setPositiveButton(R.string.ok, new MBQBINoopListener(this)).create();
		case 7:
			return builder.setMessage("The IIF file could not be read.").setPositiveButton(R.string.ok, new MBQBINoopListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// the file lists and the progress are built anew each time
		if (id == 2 || id == 3 || id == 4) {
			// removeDialog drops the cached dialog, so the next showDialog calls onCreateDialog
			// again and re-reads fileNames, dropboxFiles and the parser's record count.
			removeDialog(id);
		}
		super.onPrepareDialog(id, dialog);
	}
}
