package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class SignatureScaleChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubFeatureSignatures owner;

    SignatureScaleChangeListener(PreferencesSubFeatureSignatures o) {
        owner = o;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String comId = owner.company.getCompanyId();
        String key = "co_sign_scale";
        String value = obj + "";
        // Stored as a string for the current company, then the company is reloaded. Returning true
        // keeps the new value.
        owner.db.saveSetting(comId, key, value);
        String comId1 = owner.company.getCompanyId();
        owner.company = owner.db.loadCompany(comId1);
        return true;
    }
}
