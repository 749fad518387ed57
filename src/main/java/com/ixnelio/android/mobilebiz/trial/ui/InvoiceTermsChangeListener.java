package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class InvoiceTermsChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubDefaultTerms owner;

    InvoiceTermsChangeListener(PreferencesSubDefaultTerms o) {
        owner = o;
    }

    /**
     * Saves the value as a string for the current company, then shows the stored terms again.
     * Returning true keeps the new value.
     */
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String key = "co_termdays_invoice";
        String value = obj + "";
        owner.companyInfo.saveSetting(key, value);
        owner.loadTerms();
        return true;
    }
}
