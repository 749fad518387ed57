package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubLanguage owner;

    LanguageChangeListener(PreferencesSubLanguage o) {
        owner = o;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String comId = owner.company.getCompanyId();
        String key = "co_tpl_lang";
        String value = obj + "";
        owner.db.saveSetting(comId, key, value);
        // The title is set from the new value directly, before the company is reloaded.
        String s1 = owner.getLanguageTitle(obj + "");
        owner.languagePreference.setTitle(s1);
        String comId1 = owner.company.getCompanyId();
        owner.company = owner.db.loadCompany(comId1);
        return true;
    }
}
