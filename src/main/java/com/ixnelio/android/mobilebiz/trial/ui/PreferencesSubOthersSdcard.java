/*
 * Shows four folder-path text preferences and keeps each summary equal to its stored path, or a
 * blank placeholder when the path is empty. onCreate looks up the preferences and loads the
 * placeholder text. onResume refreshes all four summaries and registers for shared-preference
 * changes, and onPause unregisters, so change events arrive only while the screen is in the
 * foreground. onSharedPreferenceChanged sends a changed key to the matching preference through
 * updateSummary.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class PreferencesSubOthersSdcard extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private EditTextPreference appFolderPref;
	private EditTextPreference importFolderPref;
	private EditTextPreference exportFolderPref;
	private EditTextPreference dbFolderPref;
	private String blankSummary;

	/**
	 * Reads the path with a null default and shows blankSummary whenever AppUtils.isEmpty reports
	 * it empty, so a missing key falls back the same way an empty one does.
	 */
	private void updateSummary(SharedPreferences sharedPreferences,
			Preference updatePref, String key) {
		String path = sharedPreferences.getString(key, null);
		updatePref.setSummary(AppUtils.isEmpty(path) ? blankSummary : path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("SD card");

		addPreferencesFromResource(R.xml.preferences_others_sdcard);

		// Preference Summary Data
		appFolderPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("def_app_folder");
		importFolderPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("def_import_folder");
		exportFolderPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("def_export_folder");
		dbFolderPref = (EditTextPreference) getPreferenceScreen()
				.findPreference("def_db_folder");

		blankSummary = this.getResources().getString(R.string.blank_preference);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are recomputed on every resume, so changes made while the screen was paused
		// still show.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		updateSummary(sharedPreferences, appFolderPref,
				"def_app_folder");
		updateSummary(sharedPreferences, importFolderPref,
				"def_import_folder");
		updateSummary(sharedPreferences, exportFolderPref,
				"def_export_folder");
		updateSummary(sharedPreferences, dbFolderPref,
				"def_db_folder");

		// Must stay paired with the unregister in onPause, so the activity is never left
		// registered after it leaves the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The four keys are distinct, so at most one branch runs, and other keys are ignored.
		if (key.equals("def_app_folder"))
			updateSummary(sharedPreferences, appFolderPref, key);
		if (key.equals("def_export_folder"))
			updateSummary(sharedPreferences, exportFolderPref, key);
		if (key.equals("def_import_folder"))
			updateSummary(sharedPreferences, importFolderPref, key);
		if (key.equals("def_db_folder"))
			updateSummary(sharedPreferences, dbFolderPref, key);
	}
}
