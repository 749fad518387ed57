/*
 * Saves the signature on/off switch for the current company as co_sign_enabled. The switch value
 * is converted with AppUtils.toFlag and stored as a string.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class SignatureEnabledChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubFeatureSignatures owner;

    SignatureEnabledChangeListener(PreferencesSubFeatureSignatures o) {
        owner = o;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        long comId = owner.settings.getCompanyId();
        String key = "co_sign_enabled";
        // The cast expects a Boolean value, such as a checkbox or switch preference delivers.
        boolean b = ((Boolean) obj).booleanValue();
        String value = AppUtils.toFlag(b) + "";
        owner.appServices.saveCompanySetting(comId, key, value);
        return true;
    }
}
