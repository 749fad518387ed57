package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

/**
 * react to changes
 * 
 * 
 */
final class SubLanguageChangeListener implements
		android.preference.Preference.OnPreferenceChangeListener {

	final PreferencesSubLanguage language;

	/**
	 * Constructor
	 * 
	 * @param pe
	 */
	SubLanguageChangeListener(PreferencesSubLanguage pe) {
		super();
		this.language = pe;
	}

	/*
	 * Shows the dialog that belongs to the selected value
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object sv) {
		if (PreferencesSubLanguage.allType.equals(sv)) {
			language.initialValue = PreferencesSubLanguage.allType;
			language.showDialog(1);
		}
		if (PreferencesSubLanguage.emailSmsType.equals(sv)) {
			language.initialValue = PreferencesSubLanguage.emailSmsType;
			language.showDialog(2);
		}
		if (PreferencesSubLanguage.columnsType.equals(sv)) {
			language.initialValue = PreferencesSubLanguage.columnsType;
			language.showDialog(3);
		}
		// The order is not sequential: totals opens dialog 5 and statement opens dialog 4.
		if (PreferencesSubLanguage.totalsType.equals(sv)) {
			language.initialValue = PreferencesSubLanguage.totalsType;
			language.showDialog(5);
		}
		if (PreferencesSubLanguage.statementType.equals(sv)) {
			language.initialValue = PreferencesSubLanguage.statementType;
			language.showDialog(4);
		}
		// Any value, matched or not, is accepted, so the preference always stores it.
		return true;
	}
}
