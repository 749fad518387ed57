/*
 * Collects the settings for a CSV import (record type, source file, data handling mode, ID column
 * mapping and field mapping) and hands them to ImportService. Each choice is made through a
 * numbered dialog. The two mappings are made in ImportMapperActivity, started with request code 1
 * for fields or 2 for IDs, and its result comes back in onActivityResult. The set* and
 * update*Status methods keep labels, row visibility and button enablement in step with the current
 * choices, so the rows open up in order: file, then data handling, then ID map, then field map.
 * Most selections survive recreation through onSaveInstanceState and are replayed through the same
 * setters in onCreate.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.services.ImportService;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ImportCsvActivity extends BaseActivity_ {
	
	// Android device csv import screen
	
	private String[] importTypes;
	private Button doImportAllButton;
	private Button doImportOneButton;
	private TextView fileNameLabel;
	private TextView idMapLabel;
	private TextView mappingLabel;
	private TextView dataHandlingLabel;
	private View idMapRow;
	private View mapRow;
	private View dataHandlingRow;
	private View dataHandlingButton;
	private View mapButton;
	/**
	 * Path of the chosen local CSV, set by showCsvFile and passed both to the mapper and to
	 * ImportService as "csvfile".
	 */
	private String csvFilePath;
	private EditText urlField;
	/**
	 * Directory scanned by listCsvFiles; a local file path is rebuilt from it plus the picked
	 * name.
	 */
	private File dataDir;

	/**
	 * Items of the location dialog, id 3.
	 */
	private static final String[] storageLocations = { "Sdcard", "Dropbox", };
	
	/**
	 * Positions are the dataHandling values sent to ImportService as "datahandling": 0 add or
	 * update, 1 add, 2 update. setDataHandling treats 1 as the only mode that skips the ID mapping
	 * row.
	 */
	private final String[] dataHandlingOptions = {
		"Add or Update",
		"Add",
		"Update",
	};
	
	/**
	 * Field name to CSV column index, replaced by the mapper result for request code 1; null or
	 * empty keeps both import buttons disabled.
	 */
	private HashMap<String, Integer> fieldMapping = new HashMap<String, Integer>();
	/**
	 * Same shape as fieldMapping, replaced by the mapper result for request code 2 and shown only
	 * in the ID row used by data handling 0 and 2.
	 */
	private HashMap<String, Integer> idMapping = new HashMap<String, Integer>();


	
	/**
	 * Values are restored in layers: the intent's importtype first, then saved state overrides it.
	 * Only after setContentView and the view lookups are the setters replayed, because they touch
	 * those views. listCsvFiles runs before selectFile because selectFile reads fileNames by
	 * index.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// request option menu
		Screens.requestOptionMenu(this);
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		this.setTitle("Import CSV");

		// load parameters
		Bundle e = this.getIntent().getExtras();
		if (e != null) {
			// Without extras, selectedImportType keeps its field default of -1, which
			// setImportType treats as no selection.
			this.selectedImportType = (e.getInt("importtype"));
		}

		// load restored parameters
		String[] savedFileNames = null;
		if (savedInstanceState != null) {
			this.selectedImportType = (savedInstanceState.getInt("selectedImportType"));
			this.dataHandling = (savedInstanceState
					.getInt("selectedDataHandling"));
			this.selectedFile = (savedInstanceState
					.getInt("selectedFile"));
			// mode is restored before selectFile runs, so recreating with mode 1 and a saved file
			// index starts a new DropboxFileDownloadTask.
			this.mode = savedInstanceState.getInt("mode");
			this.csvFilePath = savedInstanceState.getString("csvFilePath");

			// load field mapping
			this.fieldMapping = (HashMap<String, Integer>) savedInstanceState
					.getSerializable("mapping");
			this.idMapping = (HashMap<String, Integer>) savedInstanceState
					.getSerializable("idmapping");
			savedFileNames = savedInstanceState.getStringArray("fileNames");

		}

		// Labels indexed by selectedImportType; the record type dialog uses the same array, so
		// dialog positions and labels agree.
		this.importTypes = this.getResources().getStringArray(
				R.array.entries_list_import_types);

		this.setContentView(R.layout.activity_import_csv);

		this.doImportAllButton = (Button) findViewById(R.id.btn_doimport);
		this.doImportOneButton = (Button) findViewById(R.id.btn_doimport_one);
		this.fileNameLabel = (TextView) findViewById(R.id.import_filename);
		this.idMapLabel = (TextView) findViewById(R.id.import_csv_idmaplabel);
		this.mappingLabel = (TextView) findViewById(R.id.import_csv_maplabel);
		this.dataHandlingLabel = (TextView) findViewById(R.id.import_csv_datahandling);
		this.idMapRow = findViewById(R.id.import_csv_idmaprow);
		this.mapRow = findViewById(R.id.import_csv_maprow);
		this.dataHandlingRow = findViewById(R.id.import_csv_datahandlingrow);
		this.dataHandlingButton = findViewById(R.id.import_csv_datahandlingbtn);
		this.mapButton = findViewById(R.id.import_csv_mapbtn);

		this.importFolder = AppUtils.getImportFolder(this,
				this.sessionState);

		// populate file list
		this.dataDir = AppUtils.getDataDir(this);
		// The list is re-read and re-sorted on every creation, so a restored selectedFile is
		// matched to the new list by name, or kept with the saved list in Dropbox mode.
		this.fileNames = listCsvFiles();
		if (savedFileNames != null && this.selectedFile >= 0
				&& this.selectedFile < savedFileNames.length) {
			if (this.mode == 1) {
				this.fileNames = savedFileNames;
			} else {
				this.selectedFile = Arrays.asList(this.fileNames).indexOf(
						savedFileNames[this.selectedFile]);
			}
		}

		// rebind parameters
		this.setDataHandling(this.dataHandling);
		this.selectFile(this.selectedFile);
		this.setImportType(this.selectedImportType);
		this.updateMappingStatus();

		// create item picker
		createItemPicker(this, 43, 40);
	}

	// data importing
	private int selectedImportType = -1;

	/**
	 * A negative value is only recorded; the record type button keeps the text the layout gave it.
	 */
	final void setImportType(int value) {
		this.selectedImportType = value;
		if (value >= 0) {
			Button ctrl = (Button) findViewById(R.id.import_csv_recordtypebtn);
			ctrl.setText(importTypes[value]);
		}
	}

	// data handling
	private int dataHandling = -1;

	/**
	 * Value must be -1 or a valid index of dataHandlingOptions. Example: 1 shows "Add", hides the
	 * ID row and shows the field mapping row directly, while 0 or 2 shows the ID row and lets
	 * updateIdMappingStatus decide whether the field row appears.
	 */
	protected final void setDataHandling(int value) {
		this.dataHandling = value;
		if(this.dataHandling == -1){
			// required!
			this.dataHandlingLabel.setText("Required");
			this.dataHandlingLabel.setTextColor(Color.RED);
			
			this.idMapRow.setVisibility(View.GONE);
			this.mapRow.setVisibility(View.GONE);
		}
		else{
			// show
			this.dataHandlingLabel.setText(this.dataHandlingOptions[value]);
			this.dataHandlingLabel.setTextColor(Color.BLACK);
			
			// update mapping
			if(this.dataHandling == 1){
				// add only
				this.idMapRow.setVisibility(View.GONE);
				this.mapRow.setVisibility(View.VISIBLE);
			}
			else{
				// add or update...or only update
				this.idMapRow.setVisibility(View.VISIBLE);
				this.mapRow.setVisibility(View.GONE);
				
				// update id map
				this.updateIdMappingStatus();
			}
			
		}
		
	}

	// file
	private int selectedFile = -1;
	ArrayList<String> fileList = new ArrayList<String>();
	String importFolder;
	String[] fileNames;
	ArrayList<String> dropboxFiles;

	/**
	 * selectedFile is stored in both branches. In mode 1 the name is handed to
	 * DropboxFileDownloadTask and no labels change here. In local mode a valid index shows the
	 * file, and -1 or a missing list resets the later steps through clearFileSelection.
	 */
	protected final void selectFile(int value) {
		if (mode == 1) {
			// dropbox
			selectedFile = value;
			if (selectedFile >= 0 && fileNames != null) {
				String fi = fileNames[selectedFile];
				DropboxFileDownloadTask task = new DropboxFileDownloadTask(this,
						fi);
				task.execute();
			}
		} else {
			// local
			selectedFile = value;
			if (selectedFile >= 0 && this.fileNames != null) {
				// enable map job
				String fileName = this.fileNames[selectedFile];
				// Built from the same dataDir that listCsvFiles scanned, so the name pointed to an
				// existing file when the list was made.
				File filePath = new File(dataDir + File.separator + fileName);
				this.showCsvFile(fileName, filePath);
			} else {
				// require file selection
				this.clearFileSelection();
			}
		}
	}

	/**
	 * Enables the map and data handling controls but leaves the ID and field rows for
	 * setDataHandling to reveal.
	 */
	final void showCsvFile(String fileName, File filePath) {
		// csv file selected
		this.csvFilePath = filePath.getPath();
		this.fileNameLabel.setText(fileName);
		this.fileNameLabel.setTextColor(Color.BLACK);

		// enable next steps
		this.mapButton.setEnabled(true);
		this.dataHandlingButton.setEnabled(true);
		this.dataHandlingRow.setVisibility(View.VISIBLE);
	}

	// mapping
	private void updateMappingStatus() {
		// update mapping status
		if (fieldMapping == null || fieldMapping.isEmpty()) {
			// required!
			this.doImportAllButton.setEnabled(false);
			// Only fieldMapping decides whether the import buttons work; null is treated the same
			// as empty.
			this.doImportOneButton.setEnabled(false);

			this.mappingLabel.setText("Required");
			this.mappingLabel.setTextColor(Color.RED);

		} else {
			// map data
			this.doImportAllButton.setEnabled(true);
			this.doImportOneButton.setEnabled(true);

			// Example: a map with 3 entries shows "Mapped 3 fields".
			this.mappingLabel.setText("Mapped " + fieldMapping.size()
					+ " fields");
			this.mappingLabel.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Gates the field mapping row on the ID mapping: with no ID columns the row is hidden,
	 * otherwise it is shown and the field status is refreshed. The empty branch does not touch the
	 * import buttons, so they keep whatever updateMappingStatus last set.
	 */
	private void updateIdMappingStatus() {
		if (this.idMapping == null || this.idMapping.isEmpty()) {
			this.idMapLabel.setText("Required");
			this.idMapLabel.setTextColor(Color.RED);

			this.mapRow.setVisibility(View.GONE);

		} else {
			this.idMapLabel.setText("Mapped to " + this.idMapping.size()
					+ " fields");
			this.idMapLabel.setTextColor(Color.BLACK);

			this.mapRow.setVisibility(View.VISIBLE);
			
			// map message
			this.updateMappingStatus();
		}
	}
	
	// clear
	final void clearFileSelection() {
		// Returns the screen to its first step. The stored mappings and csvFilePath are left as
		// they were.
		this.fileNameLabel.setText("Required");
		this.fileNameLabel.setTextColor(Color.RED);

		this.mapButton.setEnabled(false);
		this.dataHandlingButton.setEnabled(false);
		this.dataHandlingRow.setVisibility(View.GONE);

		this.idMapRow.setVisibility(View.GONE);
		this.mapRow.setVisibility(View.GONE);
	}

	// easy access to csv files on device
	final String[] listCsvFiles() {
		// fileList is reused, so it is cleared first. The returned array is a fresh copy and is
		// empty when external storage is not ready, dataDir is null or listFiles returns null.
		this.fileList.clear();

		if (AppUtils.isExternalStorageReady()) {

			// list csv files
			File[] csvFiles = null;
			if (this.dataDir != null) {
				csvFiles = this.dataDir.listFiles(new CsvFileFilter(this));
			}

			// sort files
			if (csvFiles != null) {
				// Sorted with FileLastModifiedComparator, so both the dialog order and each index
				// stored in selectedFile follow modification times.
				Arrays.sort(csvFiles, new FileLastModifiedComparator(this));
			}

			for (int i = 0; csvFiles != null && i < csvFiles.length; i++) {
				File csvFile = csvFiles[i];

				// add to local list
				this.fileList.add(csvFile.getName());
			}
		}

		return this.fileList.toArray(new String[this.fileList.size()]);
	}

	/**
	 * Request codes match those passed to AppUtils.startImportMapper: 1 from onMappingClick, 2
	 * from onMapIDColumnClick. A non-OK result leaves the maps untouched. An OK result replaces
	 * the map outright, so entries removed in the mapper disappear here too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {
					this.fieldMapping = (HashMap<String, Integer>) b
							.get("mapping");
					this.updateMappingStatus();
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {
					this.idMapping = (HashMap<String, Integer>) b
							.get("mapping");
					this.updateIdMappingStatus();
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Item id 1 is the Cancel item from onCreateOptionsMenu and shares the path of the action bar
	 * home button; every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
		case android.R.id.home:
			onCancelClick(null);
			break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = null;

		menuItem = menu
				.add(0, 1, 0, "Cancel")
				.setIcon(R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Read by selectFile to choose between starting a download and showing a local file, and saved
	 * across recreation.
	 */
	int mode = 0; // mode 0 - load from SDcard, mode 1 - load from Dropbox

	/**
	 * Dialog ids: 1 record type, 2 file list, 3 storage location, 4 data handling, 5 Dropbox setup
	 * prompt. The checked items come from selectedImportType and dataHandling, and -1 leaves
	 * nothing checked.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// choose record type
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle("Choose one")
					.setSingleChoiceItems(R.array.entries_list_import_types,
							selectedImportType,
							new ImportCsvSelectionListener(this));
			dialog = alertDialog.create();
			break;
		case 3:

			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Select data file location");
			alertDialog.setItems(storageLocations,
					new ImportSourceChoiceListener(this));

			alertDialog.setNegativeButton(this.getString(R.string.cancel),
					new ImportCsvNegativeListener(this));
			dialog = alertDialog.create();

			break;
		// fileNames is listed here only if still null. Because onPrepareDialog removes this
		// dialog, every later showDialog(2) builds it again from the current fileNames.
		case 2:
			// choose import file
			if (fileNames == null) {
				// populate file list
				fileNames = listCsvFiles();
			}

			// Create file picker
			alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Choose import file");
			alertDialog.setItems(fileNames, new ImportCsvModeListener(this));

			alertDialog.setNegativeButton(this.getString(R.string.cancel),
					new ImportCsvPositiveListener(this));

			dialog = alertDialog.create();
			break;

		case 5:

			// require dropbox
			ScrollView scroller = AppUtils.createMessageView(this,
					"Would you like to setup Dropbox now?");

			alertDialog = new AlertDialog.Builder(this);
			dialog = alertDialog
					.setTitle("Dropbox is required")
					.setView(scroller)
					.setPositiveButton(R.string.yes,
							new ImportCsvDropboxLinkListener(this))
					.setNegativeButton(R.string.no,
							new ImportCsvNeutralListener(this)).create();

			break;
		case 4:
			// choose data handling
			alertDialog = new AlertDialog.Builder(this);
			dialog = alertDialog
					.setTitle("How should data be imported?")
					.setSingleChoiceItems(this.dataHandlingOptions,
							this.dataHandling,
							new ImportCsvChoiceListener(this)).create();

			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Removing dialog 2 from the managed cache makes the next showDialog(2) go back through
	 * onCreateDialog, so the file list is not frozen at its first contents; the dialog being
	 * prepared is still shown this time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 2:

			// discard the cached dialog
			removeDialog(id);

			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	public void onRecordTypeClick(View v) {
		this.showDialog(1);

	}

	/**
	 * Opens the location dialog; the file list, id 2, is not shown directly from here.
	 */
	public void onChooseFileClick(View v) {

		this.showDialog(3);
	}

	public void onDataHandlingClick(View v) {
		this.showDialog(4);
	}

	/**
	 * Packs every choice into the intent for ImportService, with "rows" 0 here against the 1 sent
	 * by onDoImportOneClick. The button is enabled only when fieldMapping is non-empty. The call
	 * also reads fileNames at selectedFile, so a file must already be chosen. The activity
	 * finishes right after starting the service.
	 */
	public void onDoImportAllClick(View v) {
		// import data
		Intent i = new Intent(this, ImportService.class);
		i.putExtra("importtype", this.selectedImportType);
		i.putExtra("datahandling", this.dataHandling);
		i.putExtra("csvfile", this.csvFilePath);
		i.putExtra("csvfilename", this.fileNames[this.selectedFile]);
		i.putExtra("mapping", (Serializable) this.fieldMapping);
		i.putExtra("mappingid", (Serializable) this.idMapping);
		i.putExtra("rows", 0);

		// save url
		if (urlField != null) {
			this.preferences
					.edit()
					.putString(
							"csvimport_url_"
									+ this.importTypes[selectedImportType],
							urlField.getText().toString());
		}

		this.startService(i);

		this.finish();
	}

	/**
	 * Same extras as onDoImportAllClick, except that "rows" is 1.
	 */
	public void onDoImportOneClick(View v) {
		// import data
		Intent i = new Intent(this, ImportService.class);
		i.putExtra("importtype", this.selectedImportType);
		i.putExtra("datahandling", this.dataHandling);
		i.putExtra("csvfile", this.csvFilePath);
		i.putExtra("csvfilename", this.fileNames[this.selectedFile]);
		i.putExtra("mapping", (Serializable) this.fieldMapping);
		i.putExtra("mappingid", (Serializable) this.idMapping);
		i.putExtra("rows", 1); // 1 record only

		// save url
		if (urlField != null) {
			this.preferences
					.edit()
					.putString(
							"csvimport_url_"
									+ this.importTypes[selectedImportType],
							urlField.getText().toString());
		}

		this.startService(i);

		this.finish();
	}

	/**
	 * Request code 1 routes the result into fieldMapping in onActivityResult; the current map goes
	 * along so earlier choices can be shown.
	 */
	public void onMappingClick(View v) {
		// Start column mapper activity
		AppUtils.startImportMapper(this, 1,
				this.selectedImportType, this.csvFilePath, this.fieldMapping);
	}

	/**
	 * Request code 2 routes the result into idMapping.
	 */
	public void onMapIDColumnClick(View v) {
		// Start column mapper activity
		AppUtils.startImportMapper(this, 2, this.selectedImportType,
				this.csvFilePath, this.idMapping);
	}

	/**
	 * Stops ImportService through an intent that names only its class.
	 */
	public void onCancelImportClick(View v) {
		Intent i = new Intent(this, ImportService.class);
		this.stopService(i);
	}

	/**
	 * Keys must match those read in onCreate; fileNames is saved so the selected file can be
	 * matched again on creation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// persist parameters
		outState.putInt("selectedImportType", this.selectedImportType);
		outState.putInt("selectedDataHandling", this.dataHandling);
		outState.putInt("selectedFile", this.selectedFile);
		outState.putInt("mode", this.mode);
		outState.putString("csvFilePath", this.csvFilePath);

		outState.putSerializable("mapping", this.fieldMapping);
		outState.putSerializable("idmapping", this.idMapping);
		outState.putStringArray("fileNames", this.fileNames);
	}

}
