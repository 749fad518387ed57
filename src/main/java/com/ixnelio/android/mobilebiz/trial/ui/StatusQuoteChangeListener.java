package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class StatusQuoteChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubDefaultStatus owner;

    StatusQuoteChangeListener(PreferencesSubDefaultStatus o) {
        owner = o;
    }

    /**
     * Saves the value as a string for the current company, then refreshes the screen's defaults.
     * Returning true keeps the new value.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String key = "co_def_statusquote";
        String statusQuote = obj + "";
        owner.companyInfo.saveSetting(key, statusQuote);
        PreferencesSubDefaultStatus.refreshDefaults(owner);
        return true;
    }
}
