/*
 * Lets the user pick a backup database file, either from the app's backup folder or from a Dropbox
 * folder, and restores it over the active database. onCreate builds the candidate list and
 * refreshes the labels. The dialogs then set mode and selectedIndex through separate listener
 * classes. The "Restore Now" menu item shows a progress dialog and starts run() on a background
 * thread. run() downloads the Dropbox file when mode is 1, calls session.restore, and posts the
 * outcome to resultHandler, which leads to onRestoreFinished on the main thread. filePaths,
 * fileNames and selectedIndex are shared state: one index refers to the same entry in both lists.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class RestoreDbActivity extends BaseActivity_ implements Runnable {
	private TextView fileToLabel;
	private TextView fromLabel;

	private File restoreFile;
	String[] choiceItems;
	EditText input;
	private File localDbFile;
	/**
	 * The source dialog (id 1) shows these labels in this order; elsewhere mode 1 means Dropbox
	 * and any other value means the local sdcard.
	 */
	private String[] sourceOptions = { "Sdcard", "Dropbox" };
	int mode = 0;
	/**
	 * A value of -1 means nothing is chosen; any other value indexes both filePaths and fileNames,
	 * which loadFileList fills in step.
	 */
	int selectedIndex = -1;

	private ArrayList<File> filePaths = new ArrayList<File>();
	ArrayList<String> fileNames = new ArrayList<String>();
	FilenameFilter backupFilter = new RestoreDbBackupFilter(this);
	String dropboxFolder;

	View.OnClickListener changeButtonListener = new RestoreDbCheckListener(this);

	/**
	 * Finish handler
	 */
	private Handler resultHandler = new RestoreDbMessageHandler(this);

	/**
	 * Called on the main thread when the restore thread has finished.
	 */
	void onRestoreFinished(Bundle data) {
		try {
			// The exception is swallowed so that finishing still happens when dialog 2 is not
			// currently managed by the activity.
			dismissDialog(2);
		} catch (Exception e) {
		}
		// Clearing the selection before the refresh hides the Restore item and disables the change
		// button while the activity closes.
		selectedIndex = -1;
		updateDisplay();
		AppUtils.showMessage(this, data.getString("message"));
		finish();
	}

	/**
	 * Refresh activity UI.
	 */
	final void updateDisplay() {
		// connect state
		localDbFile = session.getLocalDbFile();
		// The cached localDbFile is what run() later passes to session.restore, so this method
		// must run before a restore starts; onCreate guarantees that.
		if (localDbFile != null) {
			fromLabel.setText(localDbFile.getPath());
		} else {
			fromLabel.setText("Not connected");
		}
		if (mode == 1) {// dropbox
			if (selectedIndex >= 0) {
				String fileName = fileNames.get(selectedIndex);
				// The label is a bold "dropbox" prefix followed by the remote path; for example,
				// folder "/backups" and file "a.db" show as dropbox/backups/a.db.
				fileToLabel.setText(Html.fromHtml("<b>dropbox</b>" + dropboxFolder
						+ "/" + fileName));
				AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, true);
			} else {
				fileToLabel.setText("");
				AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, false);
			}
		} else {// local sdcard
			if (selectedIndex >= 0) {
				File file = filePaths.get(selectedIndex);
				fileToLabel.setText(file.getPath());
				AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, true);
			} else {
				fileToLabel.setText("");
				AppUtils.setViewEnabled(this, R.id.dbchange_changebtn, false);
			}
		}
		// optionsMenu
		invalidateOptionsMenu();
	}

	/**
	 * Load db file list from external storage, exclude active db file.
	 */
	final void loadFileList() {
		filePaths.clear();
		fileNames.clear();
		File activeDbFile = session.getLocalDbFile();
		// With no active database the path is null; equalsIgnoreCase(null) returns false, so no
		// file is excluded.
		String active_sdcard_path = activeDbFile != null ? activeDbFile.getPath() : null;
		// directory of this app for backup
		File dbDir = AppUtils.getBackupDir(this);
		if (dbDir != null) {
			File[] files = dbDir.listFiles(backupFilter);
			// listFiles returns null when the folder cannot be listed, so the null check ends the
			// loop instead of throwing.
			for (int i = 0; files != null && i < files.length; i++) {
				File f = files[i];
				if (!f.getPath().equalsIgnoreCase(active_sdcard_path)) {
					filePaths.add(f);
				}
			}
		}
		// for pro, other shared directory for backup
		boolean isOnlyPro = getApplicationContext().getPackageName().equals(
				"com.ixnelio.android.mobilebiz.pro");
		// The shared folder is scanned only for the pro package name; files already collected are
		// skipped by exact path, so a file reachable through both folders appears once.
		if (isOnlyPro) {
			File picDir = AppUtils.getSharedBackupDir();
			if (picDir != null) {
				File[] files = picDir.listFiles(backupFilter);
				for (int i = 0; files != null && i < files.length; i++) {
					File f = files[i];
					if (!f.getPath().equalsIgnoreCase(active_sdcard_path)) {
						boolean alreadyAdded = false;
						for (File path : filePaths) {
							if (path.getPath().equals(f.getPath())) {
								alreadyAdded = true;
								break;
							}
						}
						if (!alreadyAdded) {
							filePaths.add(f);
						}
					}
				}
			}
		}
		// Names are derived only after sorting, so fileNames follows the final order of filePaths.
		Collections.sort(filePaths, new FileDateComparator(
				RestoreDbActivity.this));

		// prepare file names list
		for (int i = 0; i < filePaths.size(); i++) {
			File f = filePaths.get(i);
			String name = f.getName();
			// Files under a path containing "mobilebiz-trial" get a suffix in the display name;
			// for example, "biz.db" becomes "biz.db-trial".
			if (f.getPath().contains("mobilebiz-trial")) {
				name += "-trial";
			}
			fileNames.add(name);
		}
	}

	/**
	 * Lists the backups in the company's Dropbox folder, newest first, into fileNames.
	 */
	final void listDropboxFiles() {
		selectedIndex = -1;
		filePaths.clear();
		fileNames.clear();
		DbxClientV2 client = ((MyApplication) getApplication()).getDropboxClient();
		if (client == null) {
			return;
		}
		try {
			ArrayList<com.dropbox.core.v2.files.FileMetadata> files = new ArrayList<com.dropbox.core.v2.files.FileMetadata>();
			for (com.dropbox.core.v2.files.Metadata entry : client.files().listFolder(dropboxFolder).getEntries()) {
				if (entry instanceof com.dropbox.core.v2.files.FileMetadata && backupFilter.accept(null, entry.getName())) {
					files.add((com.dropbox.core.v2.files.FileMetadata) entry);
				}
			}
			Collections.sort(files, new java.util.Comparator<com.dropbox.core.v2.files.FileMetadata>() {
				@Override
				public int compare(com.dropbox.core.v2.files.FileMetadata a, com.dropbox.core.v2.files.FileMetadata b) {
					return b.getServerModified().compareTo(a.getServerModified());
				}
			});
			for (com.dropbox.core.v2.files.FileMetadata file : files) {
				fileNames.add(file.getName());
			}
		} catch (DbxException e) {
			e.printStackTrace();
		}
	}

	final String[] getFileNamesArray() {
		return fileNames.toArray(new String[fileNames.size()]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before the superclass setup and before any view is inflated, so the
		// layout picks it up.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		// add back
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("Restore Database");
		// loadFileList below clears and rebuilds both lists, so the saved mode and selectedIndex
		// are what carry over from the saved state.
		if (savedInstanceState != null) {
			filePaths = (ArrayList<File>) savedInstanceState
					.getSerializable("filePaths");
			fileNames = (ArrayList<String>) savedInstanceState
					.getSerializable("fileNames");
			selectedIndex = savedInstanceState.getInt("selectedFileIndex");
			mode = savedInstanceState.getInt("mode");
		}
		setContentView(R.layout.activity_dbrestore);
		fileToLabel = (TextView) findViewById(R.id.dbchange_fileto);
		fromLabel = (TextView) findViewById(R.id.dbchange_filefrom);
		// dropboxFolder must be set before updateDisplay, which uses it to build the label in
		// Dropbox mode.
		dropboxFolder = AppUtils.getDropboxFolder(this, sessionState);
		loadFileList();
		updateDisplay();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog ids: 1 chooses the source, 2 shows restore progress, 3 chooses a file, 4 offers
		// Dropbox setup, and 5 shows the backup folder.
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select data file location")
					.setItems(sourceOptions,
							new RestoreDbSourceClickListener(this)).create();
			break;
		case 2:// restore progress
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Switching database...");
			progressDialog.setIndeterminate(true);
			// Cancelling only closes the progress dialog; the restore thread keeps running and
			// still reports back.
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		case 3: // single selection
			// The item list is copied when the dialog is built; onPrepareDialog removes this
			// dialog so the next show rebuilds it with current names and selection.
			choiceItems = getFileNamesArray();
			dialog = new AlertDialog.Builder(this)
					.setTitle("Choose a database")
					.setSingleChoiceItems(choiceItems, selectedIndex,
							new RestoreDbChoiceListener(this))
					.setPositiveButton("Sdcard folder",
							new RestoreDbShowDialogListener(this))
					.setNegativeButton("Cancel",
							new RestoreDbCancelListener(this)).create();
			break;
		case 4: // auth dropbox
			ScrollView scroll = AppUtils
					.createMessageView(this,
							"Would you like to setup Dropbox now?");
			dialog = new AlertDialog.Builder(this)
					.setTitle("Dropbox is required").setView(scroll)
					.setPositiveButton(R.string.yes,
							new RestoreDbConfirmListener(this))
					.setNegativeButton(R.string.no,
							new RestoreDbCancelClickListener(this)).create();
			break;
		case 5: // show folder
			String pics = AppUtils.getBackupDir(this).getPath();
			dialog = new AlertDialog.Builder(this)
					.setTitle("App looks for backups on this folder")
					.setMessage(pics)
					.setPositiveButton(R.string.ok,
							new RestoreDbDismissListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids match the cases in onOptionsItemSelected: 2 starts the restore and 1 cancels.
		final int positiveItemId = 2;
		final int negativeItemId = 1;
		MenuItem restore = menu.add(0, positiveItemId, 0, "Restore Now");
		MenuItemCompat.setShowAsAction(restore,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem cancel = menu.add(0, negativeItemId, 0, "Cancel");
		MenuItemCompat.setShowAsAction(cancel,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem item = menu.findItem(positiveItemId);
		// Both branches behave the same: Restore is visible exactly when a file is selected.
		if (mode == 1) {// dropbox
			if (selectedIndex >= 0) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		} else {// local sdcard
			if (selectedIndex >= 0) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			onCancelClick(null);
			break;
		case 2:
			onRestoreDbClick(null);
			break;
		// The action bar's up arrow behaves the same as Cancel.
		case android.R.id.home:
			onCancelClick(null);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 3: // select db manually
			// Removing dialogs 1 and 3 here forces a fresh onCreateDialog on the next showDialog,
			// so stale items and selections are never reused.
			removeDialog(id);
			break;
		case 1:// select source
			removeDialog(id);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	public void onRestoreDbClick(View w) {
		// Without a selection the click does nothing.
		if (selectedIndex >= 0) {
			if (mode == 1) {// dropbox
				// The network is checked on the main thread so the user gets feedback before the
				// progress dialog appears; run() checks it again.
				if (!AppUtils.isNetworkAvailable(this)) {
					AppUtils.showMessage(this,
							"Internet connection is required.");
					return;
				}
			} else {// local sdcard
				// In local mode the file is fixed here; in Dropbox mode run() produces it after
				// the download.
				restoreFile = filePaths.get(selectedIndex);
			}
			// The progress dialog is shown before the thread starts, so onRestoreFinished has a
			// dialog to dismiss.
			showDialog(2);
			new Thread(this).start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("filePaths", filePaths);
		outState.putSerializable("fileNames", fileNames);
		outState.putInt("selectedFileIndex", selectedIndex);
		outState.putInt("mode", mode);
	}

	public void onSelectDbSdCardClick(View w) {
		showDialog(1);
	}

	/**
	 * This does the actual restore. Runs in its own thread.
	 */
	@Override
	public void run() {
		boolean success = false;
		String message = "";
		if (mode == 1) {// dropbox
			// The file is reset first, so any failed Dropbox step leaves it null and leads to the
			// Dropbox failure message.
			restoreFile = null;
			if (null != DropboxSettings.getStoredNameCompat(preferences)
					&& AppUtils.isNetworkAvailable(this)) {
				MyApplication application = (MyApplication) getApplication();
				DbxClientV2 client = application.getDropboxClient();
				if (client != null) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						// The displayed name is reused as the remote file name relative to
						// dropboxFolder.
						String fileName = fileNames.get(selectedIndex);
						is = client.files().download(
								dropboxFolder + "/" + fileName).getInputStream();
						// The download always goes to the same file in internal storage, replacing
						// any earlier download.
						File dbfile = new File(getFilesDir(),
								"dropbox-db-file");
						fos = new FileOutputStream(dbfile);
						AppUtils.copyToFile(is, dbfile);
						// restoreFile is set only after the copy finishes without an exception.
						restoreFile = dbfile;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (DownloadErrorException e) {
						e.printStackTrace();
					} catch (DbxException e) {
						e.printStackTrace();
					} finally {
						// Each stream is closed separately, so a failure closing one does not skip
						// the other.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
		if (restoreFile != null) {
			session.reload();
			// success decides the message and is sent back with it; localDbFile is the value read
			// by the last updateDisplay.
			success = session.restore(localDbFile, restoreFile);
			if (success) {
				message = "Database was restored from backup.";
			} else {
				message = "Failed to restore from backup.";
			}
		} else {
			// A null file means local mode had nothing set, or the Dropbox download did not
			// complete.
			if (mode == 1) {// dropbox
				message = "Failed to restore from Dropbox.";
			} else {// sdcard
				message = "Failed to restore from sdcard backup.";
			}
		}

		Bundle data = new Bundle();
		data.putBoolean("success", success);
		data.putString("message", message);
		Message result = new Message();
		result.setData(data);
		// send message back to main thread
		resultHandler.sendMessage(result);
	}

}
