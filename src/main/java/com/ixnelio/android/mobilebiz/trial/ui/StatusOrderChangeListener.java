package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class StatusOrderChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubDefaultStatus owner;

    StatusOrderChangeListener(PreferencesSubDefaultStatus o) {
        owner = o;
    }

    /**
     * Saves the value as a string for the current company. The company's settings read
     * through to the store, so the summaries refreshed next show it. Returning true keeps the new
     * value.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        long comId = owner.companyInfo.getCompanyId();
        String key = "co_def_statusorder";
        String statusOrder = obj + "";
        owner.database.saveCompanySetting(comId, key, statusOrder);
        PreferencesSubDefaultStatus.refreshDefaults(owner);
        return true;
    }
}
