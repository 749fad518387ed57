/*
 * Shows the data actions as three titled sections of one list and routes a tap by the tapped
 * item's text, either starting the screen for that action or showing a dialog. The label arrays
 * are both what is shown and what onChoice compares against, so a label is changed in one place. A
 * backup runs in two steps: prepareBackup shows the progress dialog, and startBackup runs run on a
 * new thread, which hands the backup file's path to BackupResultHandler as a Message. clearData
 * deletes the company's records on the calling thread and reports the count in a toast.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.model.results.BackupStatus;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.io.File;

/**
 * The hub for the company's data: back up (and e-mail the backup), restore, the backup schedule,
 * the backups by date, export and import CSV, QuickBooks, Dropbox, Google Docs, moving data from
 * the free edition, clearing all data and switching the database file. Dialog 1 asks whether to
 * e-mail the backup, 2 confirms clearing, 3 shows backup progress.
 */
public class ManageDataActivity extends BaseActivity_ implements Runnable {

	/**
	 * Entries of each section; onChoice matches these exact strings, so an index used in onChoice
	 * means the entry at that place here.
	 */
	static final String[] BACKUP = { "Back up now", "Restore from a backup", "Backup schedule and options", "Backups by date" };
	static final String[] TRANSFER = { "Export to CSV", "Import customers from CSV", "Import items from CSV", "QuickBooks",
			"Dropbox", "Google Docs" };
	static final String[] OTHER = { "Copy data from the free edition", "Clear all data", "Switch database file" };

	boolean emailBackup;

	CompanySettings settings;

	private SeparatorViewAdapter sections;

	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the backup
	 * thread are handled on the main thread.
	 */
	private Handler handler = new BackupResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the theme is in place before the window and layout are
		// set up.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		settings = sessionState;
		setTitle(R.string.dashboard_managedata);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_manage_data);

		sections = new SeparatorViewAdapter(this);
		sections.addSection("Backup", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, BACKUP));
		sections.addSection("Export and import", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TRANSFER));
		sections.addSection("Other", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, OTHER));

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(sections);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// String.valueOf turns whatever the adapter returns into text; a section title
				// such as "Backup", or a null item (which becomes "null"), matches no label, so
				// that tap does nothing.
				onChoice(String.valueOf(sections.getItem(position)));
			}
		});
	}

	public final void onChoice(String choice) {
		if (choice.equals(BACKUP[0])) {
			showDialog(1);
		} else if (choice.equals(BACKUP[1])) {
			startActivity(new Intent(this, RestoreDbActivity.class));
		} else if (choice.equals(BACKUP[2])) {
			startActivity(new Intent(this, BackupDbActivity.class));
		} else if (choice.equals(BACKUP[3])) {
			startActivity(new Intent(this, SnapshotsActivity.class));
		} else if (choice.equals(TRANSFER[0])) {
			startActivity(new Intent(this, ExportCsvActivity.class));
		} else if (choice.equals(TRANSFER[1])) {
			// importtype 1 imports customers and 0 imports items.
			startActivity(new Intent(this, ImportCsvActivity.class).putExtra("importtype", 1));
		} else if (choice.equals(TRANSFER[2])) {
			startActivity(new Intent(this, ImportCsvActivity.class).putExtra("importtype", 0));
		} else if (choice.equals(TRANSFER[3])) {
			// This screen is started by its class name rather than a class literal.
			startActivity(new Intent().setClassName(this, "com.ixnelio.android.mobilebiz.trial.ui.MBQBH"));
		} else if (choice.equals(TRANSFER[4])) {
			startActivity(new Intent(this, DropboxSettings.class));
		} else if (choice.equals(TRANSFER[5])) {
			startActivity(new Intent(this, GoogleDocsSettings.class));
		} else if (choice.equals(OTHER[0])) {
			startActivity(new Intent(this, MigrateFreeDBActivity.class));
		} else if (choice.equals(OTHER[1])) {
			showDialog(2);
		} else if (choice.equals(OTHER[2])) {
			startActivity(new Intent(this, ChangeDbActivity.class));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this).setTitle("Back up now")
					.setMessage("Send the backup by e-mail too?")
					.setPositiveButton("Back up and e-mail", new ManageDataEmailListener(this))
					.setNeutralButton("Back up only", new ManageDataNoEmailListener(this))
					.setNegativeButton(R.string.cancel, new ManageDataCancelListener(this)).create();
		case 2:
			return new AlertDialog.Builder(this).setTitle("Clear all data")
					.setMessage("All records of " + (AppUtils.isEmpty(settings.getCompanyName()) ? AppUtils.getDefaultCompanyName(this, String.valueOf(settings.getId())) : settings.getCompanyName())
							+ " (customers, items, transactions, payments, lists) will be deleted. Make a backup first.")
					.setPositiveButton("Clear all data", new ManageDataClearListener(this))
					.setNegativeButton(R.string.cancel, new ManageDataCancelListener(this)).create();
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.msg_backup_doing_backup));
			// Indeterminate and not cancellable, so the back key can't hide it while the backup
			// runs.
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			return progress;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Shows the backup progress; the backup itself starts with startBackup.
	 */
	final void prepareBackup() {
		showDialog(3);
	}

	final void startBackup() {
		// Each call starts a new thread running run, keeping the backup work off the main thread.
		new Thread(this).start();
	}

	/**
	 * Runs the backup on its own thread and posts the file's path (empty when it failed) to the
	 * result handler.
	 */
	@Override
	public void run() {
		// createBackup runs on the background thread; only the file path crosses back, through the
		// handler.
		BackupStatus status = session.createBackup(this, settings);
		File file = status.getBackupFile();
		Bundle data = new Bundle();
		// A null file is sent as an empty string rather than left out, so the "backupfile" key is
		// always present.
		data.putString("backupfile", file == null ? "" : file.getPath());
		Message message = new Message();
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Deletes every record of the company in use; the company and its settings stay.
	 */
	final void clearData() {
		int count = session.clearCompanyData(settings.getCompanyId());
		// For example, a count of 120 shows "120 records deleted."
		AppUtils.showToast(this, count + " records deleted.");
	}
}
