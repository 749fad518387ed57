/*
 * Starts MemorizeService, using the preference screen as the Context, each time the
 * recurring-transactions preference changes. The new value is not read, and returning true keeps
 * it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.preference.Preference;

import com.ixnelio.android.mobilebiz.trial.services.MemorizeService;

final class RecurringTransactionsChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferencesSubFeatureRecurringTransactions owner;

    RecurringTransactionsChangeListener(PreferencesSubFeatureRecurringTransactions o) {
        owner = o;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        owner.startService(new Intent(owner, MemorizeService.class));
        return true;
    }
}
