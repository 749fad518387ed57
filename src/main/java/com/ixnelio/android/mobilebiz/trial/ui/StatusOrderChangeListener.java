package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class StatusOrderChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubDefaultStatus owner;

    StatusOrderChangeListener(PreferencesSubDefaultStatus o) {
        owner = o;
    }

    /**
     * Saves the value as a string for the current company, then refreshes the screen's defaults.
     * Returning true keeps the new value.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String key = "co_def_statusorder";
        String statusOrder = obj + "";
        owner.companyInfo.saveSetting(key, statusOrder);
        PreferencesSubDefaultStatus.refreshDefaults(owner);
        return true;
    }
}
