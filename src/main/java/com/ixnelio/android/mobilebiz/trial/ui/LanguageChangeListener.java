/*
 * Saves the chosen template language for the current company under co_tpl_lang and shows that
 * language's name as the preference title. It then reloads the company into owner.settings, so
 * later reads see the new value. Returning true keeps the choice.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.preference.Preference;

final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubLanguage owner;

    LanguageChangeListener(PreferencesSubLanguage o) {
        owner = o;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        long comId = owner.settings.getId();
        String key = "co_tpl_lang";
        String value = obj + "";
        owner.appServices.saveSetting(comId, key, value);
        String s1 = owner.getLanguageName(obj + "");
        owner.languagePref.setTitle(s1);
        long comId1 = owner.settings.getId();
        owner.settings = owner.appServices.loadCompany(comId1);
        return true;
    }
}
