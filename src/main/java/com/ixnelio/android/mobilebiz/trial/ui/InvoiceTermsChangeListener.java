package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class InvoiceTermsChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubDefaultTerms owner;

    InvoiceTermsChangeListener(PreferencesSubDefaultTerms o) {
        owner = o;
    }

    /**
     * Saves the value as a string for the current company. The company's settings read
     * through to the store, so the summaries refreshed next show it. Returning true keeps the new
     * value.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        long comId = owner.companyInfo.getCompanyId();
        String key = "co_termdays_invoice";
        String value = obj + "";
        owner.database.saveCompanySetting(comId, key, value);
        owner.loadTerms();
        return true;
    }
}
