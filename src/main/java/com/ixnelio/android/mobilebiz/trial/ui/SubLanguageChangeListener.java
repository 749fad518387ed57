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
		if (PreferencesSubLanguage.menu_a.equals(sv)) {
			language.selectedOption = PreferencesSubLanguage.menu_a;
			language.showDialog(1);
		}
		if (PreferencesSubLanguage.menu_b.equals(sv)) {
			language.selectedOption = PreferencesSubLanguage.menu_b;
			language.showDialog(2);
		}
		if (PreferencesSubLanguage.menu_c.equals(sv)) {
			language.selectedOption = PreferencesSubLanguage.menu_c;
			language.showDialog(3);
		}
		// The order is not sequential: menu_d opens dialog 5 and menu_e opens dialog 4.
		if (PreferencesSubLanguage.menu_d.equals(sv)) {
			language.selectedOption = PreferencesSubLanguage.menu_d;
			language.showDialog(5);
		}
		if (PreferencesSubLanguage.menu_e.equals(sv)) {
			language.selectedOption = PreferencesSubLanguage.menu_e;
			language.showDialog(4);
		}
		// Any value, matched or not, is accepted, so the preference always stores it.
		return true;
	}
}
