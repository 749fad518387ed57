package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class OrderTermsChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubDefaultTerms owner;

    OrderTermsChangeListener(PreferencesSubDefaultTerms o) {
        owner = o;
    }

    /**
     * Saves the value as a string for the current company. It then reloads the company so
     * owner.company reflects the save, and refreshes the summaries. Returning true keeps the new
     * value.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String comId = owner.company.getCompanyId();
        String key = "co_termdays_order";
        String value = obj + "";
        owner.db.saveSetting(comId, key, value);
        String comId1 = owner.company.getCompanyId();
        owner.company = owner.db.loadCompany(comId1);
        owner.updateSummaries();
        return true;
    }
}
