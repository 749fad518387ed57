package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class SignatureScaleChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubFeatureSignatures owner;

    SignatureScaleChangeListener(PreferencesSubFeatureSignatures o) {
        owner = o;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        long comId = owner.settings.getCompanyId();
        String key = "co_sign_scale";
        String value = obj + "";
        // Stored as a string for the current company. Returning true keeps the new value.
        owner.appServices.saveCompanySetting(comId, key, value);
        return true;
    }
}
