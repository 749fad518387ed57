/*
 * Lets the user pick a backup database file and migrate data between it and the session's current
 * file. onCreate scans the internal and external data directories through BackupFileFilter and
 * builds parallel lists of files and display names, sorted newest first. The choice dialog stores
 * the picked index in selectedIndex. onMigrateDbClick shows the progress dialog and starts run()
 * on a worker thread, which closes the session database, calls migrate and posts the outcome to
 * MigrateHandler. The handler then calls onMigrationFinished on the activity's thread, which
 * closes the progress dialog, reports the result and finishes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MigrateFreeDBActivity extends BaseActivity implements Runnable {
	/**
	 * Accepts only names ending in ".bak". In the full version the name must also contain
	 * "co-free"; otherwise any name containing "co" passes. For example, "co-free.bak" passes
	 * either way, while "co.bak" passes only when isFullVersion returned false.
	 */
	private static class BackupFileFilter implements FilenameFilter {
		private boolean pro;

		public BackupFileFilter(MigrateFreeDBActivity migrateFreeDBActivity) {
			// The edition is read once at construction, and the filter keeps that answer for its
			// whole life.
			this.pro = AppUtils.isFullVersion(migrateFreeDBActivity);
		}

		@Override
		public boolean accept(File dir, String filename) {
			boolean match = filename.endsWith(".bak");
			if (match) {
				if (pro) {
					match = filename.contains("co-free");
				} else {
					match = filename.contains("co");
				}
			}
			return match;
		}
	}

	/**
	 * File modified time comparator. Reverse.
	 */
	private static class FileModifiedComparator implements
			Comparator<java.io.File> {

		/**
		 * Orders by descending modification time so the newest file sorts first. The long
		 * difference is reduced to its sign instead of being cast to int, since a cast could drop
		 * high bits and flip the order. For example, times 5000 and 3000 give 2000, sign 1,
		 * negated to -1, so the 5000 file comes first.
		 */
		@Override
		public int compare(File object1, File object2) {
			int result = 0;
			
			long result1 = object1.lastModified() - object2.lastModified();
			result = result1 < 0 ? -1 : (result1 > 0 ? 1 : 0);

			return 0 - result;
		}
	}

	private static class MigrateCancelListener implements
			DialogInterface.OnClickListener {

		private MigrateFreeDBActivity owner;

		public MigrateCancelListener(MigrateFreeDBActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	private static class MigrateChoiceListener implements
			DialogInterface.OnClickListener {

		private MigrateFreeDBActivity owner;

		public MigrateChoiceListener(MigrateFreeDBActivity owner) {
			this.owner = owner;
		}

		/**
		 * which is the checked row, an index valid for both candidateFiles and candidateNames;
		 * refreshViews then shows that file's path and enables the change button.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			owner.selectedIndex = which;
			owner.refreshViews();
		}
	}

	private static class MigrateHandler extends Handler {
		private MigrateFreeDBActivity owner;

		/**
		 * Constructor.
		 * 
		 * @param owner
		 *            the migrate activity
		 */
		public MigrateHandler(MigrateFreeDBActivity owner) {
			this.owner = owner;
		}

		/**
		 * The handler is created as a field while the activity is built, so this runs on that
		 * thread's looper and the UI work in onMigrationFinished stays off the worker thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			owner.onMigrationFinished(msg);
		}

	}

	/**
	 * Kept in the same order as candidateNames, so one index selects both the file and its display
	 * name.
	 */
	private ArrayList<File> candidateFiles = new ArrayList<File>();

	private ArrayList<String> candidateNames = new ArrayList<String>();

	private String[] choices;
	
	private File currentFile;

	FilenameFilter dbFilter = new BackupFileFilter(this);

	private TextView fromLabel;

	private Handler resultHandler = new MigrateHandler(this);

	private File selectedFile;

	/**
	 * Index into candidateFiles of the chosen file; -1 means nothing is chosen and keeps the
	 * change button disabled.
	 */
	int selectedIndex = -1;

	private TextView toLabel;

	/**
	 * Re-reads the current file from the session on every call instead of caching it; the
	 * currentFile set here is the first argument run() later passes to migrate.
	 */
	final void refreshViews() {
		currentFile = session.getCurrentFile();
		if (currentFile != null) {
			this.fromLabel.setText(this.currentFile.getPath());
		} else {
			this.fromLabel.setText("Not connected");
		}

		if (this.selectedIndex >= 0) {
			File selected = this.candidateFiles.get(this.selectedIndex);
			this.toLabel.setText(selected.getPath());
			AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, true);
		} else {
			this.toLabel.setText("");
			AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, false);
		}
	}

	/**
	 * The message data carries the "success" flag set in run(); dialog id 2 is the progress dialog
	 * shown by onMigrateDbClick.
	 */
	final void onMigrationFinished(Message msg) {
		dismissDialog(2);
		this.selectedIndex = -1;
		refreshViews();
		AppUtils.showToast(this, msg.getData().getBoolean("success")
				? "Data was migrated successfully." : " Failed to migrate data.");
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			this.candidateFiles = (ArrayList<File>) savedInstanceState
					.getSerializable("filePaths");
			this.candidateNames = (ArrayList<String>) savedInstanceState
					.getSerializable("fileNames");
			this.selectedIndex  = savedInstanceState.getInt("selectedFileIndex");
		}

		setContentView(R.layout.activity_dbmigrate_free);

		this.toLabel = (TextView) findViewById(R.id.dbchange_fileto);
		this.fromLabel = (TextView) findViewById(R.id.dbchange_filefrom);

		this.candidateFiles.clear();
		this.candidateNames.clear();
		
		File file = null;
		File current = this.session.getCurrentFile();
		// Null when no database is open; equalsIgnoreCase(null) returns false, so in that case no
		// file is excluded as the current one.
		String currentFileName = current != null ? current.getPath() : null;
		File dataDir = AppUtils.getDataDirectory(this);
		if (dataDir != null) {
			File[] files = dataDir.listFiles(this.dbFilter);
			for (int i = 0; (files != null) && (i < files.length); i++) {
				file = files[i];
				// Internal files are kept only when their path contains "-V2-" and differs,
				// ignoring case, from the current file.
				if (!file.getPath().equalsIgnoreCase(currentFileName) && file.getPath().contains("-V2-")) {
					this.candidateFiles.add(file);
				}
			}
		}
		

		dataDir = AppUtils.getExternalDataDirectory();
		if (dataDir != null) {
			File[] files = dataDir.listFiles(this.dbFilter);
			for (int i = 0; (files != null) && (i < files.length); i++) {
				file = files[i];
				// External files skip the "-V2-" check, and a file whose path exactly equals one
				// already collected is not added a second time.
				if (!file.getPath().equalsIgnoreCase(currentFileName)) {
					boolean found = false;
					for (Iterator<File> iter = this.candidateFiles.iterator(); iter
							.hasNext() && !found;) {
						File fileObj = iter.next();
						found = fileObj.getPath().equals(file.getPath());
					}
					if (!found) {
						this.candidateFiles.add(file);
					}
				}
			}
		}

		// Sorted after both scans so the newest backup heads the list whichever directory it came
		// from; names are built afterward to stay aligned with this order.
		Collections.sort(this.candidateFiles, new FileModifiedComparator());

		for (int i = 0; i < this.candidateFiles.size(); i++) {
			file = (File) this.candidateFiles.get(i);
			String fileName = file.getName();

			// mark files outside the trial and pro paths as free edition files
			if (!file.getPath().contains("mobilebiz-trial") && !file.getPath().contains("mobilebiz-pro")) {
				fileName += "-free"; 
			}
			
			this.candidateNames.add(fileName);
		}

		refreshViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progress;

		switch (id) {
		case 1:
			// showDialog creates this dialog only on first use unless it is removed, so the list
			// and preselected row reflect the state at that time; a selectedIndex of -1 leaves no
			// row checked.
			this.choices = this.candidateNames.toArray(new String[this.candidateNames.size()]);

			dialog = new AlertDialog.Builder(this).setTitle("Choose a database")
					.setSingleChoiceItems(this.choices, this.selectedIndex,
							new MigrateChoiceListener(this))
					.setNegativeButton("Cancel", new MigrateCancelListener(this))
					.create();
			break;
		case 2:
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage("Migrating data...");
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onMigrateDbClick(View v) {
		// Does nothing without a selection. The progress dialog is already showing when the thread
		// starts, so onMigrationFinished has a dialog 2 to dismiss.
		if (this.selectedIndex >= 0) {
			this.selectedFile = (File) this.candidateFiles.get(selectedIndex);
			showDialog(2);
			new Thread(this).start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("filePaths", this.candidateFiles);
		outState.putSerializable("fileNames", this.candidateNames);
		outState.putInt("selectedFileIndex", this.selectedIndex);
	}

	public void onSelectDbClick(View v) {
		showDialog(1);
	}

	@Override
	public void run() {
		
		// Runs on the worker thread started by onMigrateDbClick; views are touched only through
		// the message sent to resultHandler.
		this.session.closeDatabase();
		
		boolean success = this.session.migrate(this.currentFile, this.selectedFile);

		Bundle updateData = new Bundle();
		updateData.putBoolean("success", success);
		Message msg = new Message();
		msg.setData(updateData);
		MigrateFreeDBActivity.this.resultHandler.sendMessage(msg);
	}
}
