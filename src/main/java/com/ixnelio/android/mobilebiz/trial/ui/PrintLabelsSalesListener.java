/*
 * Saves a changed sales print label. The value is stored as a string under the key given at
 * construction, for the current company id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

/**
 * Saves the changed value under the given key
 * 
 * 
 */
final class PrintLabelsSalesListener implements
		android.preference.Preference.OnPreferenceChangeListener {

	final PreferencesSubPrintLabelsSales sales;

	/**
	 * constructor
	 * 
	 * @param labels
	 */
	PrintLabelsSalesListener(PreferencesSubPrintLabelsSales labels, String key) {
		super();
		this.sales = labels;
		this.key = key;
	}

	/**
	 * Set once in the constructor, so each sales setting needs its own instance.
	 */
	private String key;

	@Override
	public final boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		// Concatenating with "" turns a null newValue into the text "null".
		sales.appServices.saveSetting(sales.settings.getCompanyId(), key, "" + newValue);
		// Returning true lets the preference keep the new value.
		return true;
	}
}
