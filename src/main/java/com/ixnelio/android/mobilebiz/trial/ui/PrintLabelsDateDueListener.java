/*
 * Saves the due-date format picked in a preference as the company's co_fmt_date_due setting. The
 * use-company-defaults choice is stored as an empty string.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Date due
 * 
 * 
 */
final class PrintLabelsDateDueListener implements
		android.preference.Preference.OnPreferenceChangeListener {

	final PreferencesSubPrintLabels labels;

	/**
	 * constructor
	 * 
	 * @param labels
	 */
	PrintLabelsDateDueListener(PreferencesSubPrintLabels labels) {
		super();
		this.labels = labels;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		// toString is called on newValue, so newValue must not be null.
		final String str = newValue.toString();

		String stv = "" + newValue;
		// The match is against the localized use_company_defaults text. Any other value, for
		// example a date pattern, is saved as it is.
		if (labels.getString(R.string.use_company_defaults).equals(str)) {
			/*
			 * Empty value stands for the company defaults
			 */
			stv = "";
		}

		labels.appServices.saveSetting(labels.settings.getCompanyId(), "co_fmt_date_due", stv
				+ "");
		// Returning true lets the preference keep the new value as well.
		return true;
	}
}
