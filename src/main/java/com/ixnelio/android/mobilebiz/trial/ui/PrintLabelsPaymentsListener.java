/*
 * Saves a changed payments print label. The value's string form is stored under the key given at
 * construction, for the current company id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

/**
 * Saves the changed value under the given key
 * 
 * 
 */
final class PrintLabelsPaymentsListener implements
		android.preference.Preference.OnPreferenceChangeListener {

	final PreferencesSubPrintLabelsPayments payments;

	/**
	 * constructor
	 * 
	 * @param labels
	 */
	PrintLabelsPaymentsListener(PreferencesSubPrintLabelsPayments labels,
			String key) {
		super();
		this.payments = labels;
		this.key = key;
	}

	/**
	 * The key is fixed for each instance, so each setting needs its own listener.
	 */
	private String key;

	@Override
	public final boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		// String concatenation turns a null newValue into the text "null" instead of throwing.
		payments.appServices.saveSetting(payments.settings.getCompanyId(), key, ""
				+ newValue);
		// Returning true accepts the change in the preference.
		return true;
	}
}
