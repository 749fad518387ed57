package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

/**
 * Saves the changed value under the key given to the constructor, so the
 * listener can be reused for several preferences
 * 
 * 
 */
final class PrintLabelsPrefListener implements
		android.preference.Preference.OnPreferenceChangeListener {

	final PreferencesSubPrintLabels labels;

	/**
	 * constructor
	 * 
	 * @param labels
	 */
	PrintLabelsPrefListener(PreferencesSubPrintLabels labels, String key) {
		super();
		this.labels = labels;
		this.key = key;
	}

	private String key;

	@Override
	public final boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		// The value is stored in string form, e.g. a checkbox's true becomes "true", for the
		// current company; returning true keeps it in the preference.
		labels.appServices.saveSetting(labels.settings.getCompanyId(), key, "" + newValue);
		return true;
	}
}
