/*
 * Ordered map from plan number to CheckableItem that also tracks the selected plan key and
 * persists it in default shared preferences. The first read caches the key in selectedKey, and
 * getSelectedKey writes it back on every call. selectNext relies on that write to save its change.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnelio.android.mobilebiz.trial.ui.CheckableItem;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

public final class PlanMap extends TreeMap<Integer, CheckableItem> {

    PlanCallback owner;
    private String selectedKey;

    /**
     * Returns null at once; the built map arrives later through the callback's onPlansLoaded.
     */
    public static PlanMap loadAsync(PlanCallback context) {
        new PlanLoader(context).execute(new Void[0]);
        return null;
    }

    public final String getSelectedKey() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(owner.getContext());

        if (selectedKey == null) {
            selectedKey = preferences.getString("024176B3DB84260E670EEECD3C2C07D2", AppUtils.defaultPlanKey());
        }
        preferences.edit().putString("024176B3DB84260E670EEECD3C2C07D2", selectedKey).commit();
        return selectedKey;
    }

    public final void selectNext() {
        try {
            getSelectedKey(); // loads the stored selection
            Set<Integer> myKeys = this.keySet();
            int index = 0;
            for (Integer key : myKeys) {
                // If several entries share the key, the last one in ascending order wins; if none
                // match, index stays 0 and entry 1 comes next. Example: with the selection on
                // entry 2 of 5 the next is 3; on entry 5, get(6) is null and the default key is
                // chosen.
                if (key != null && ((CheckableItem) this.get(key)).key.equals(selectedKey)) {
                    index = key;
                }
            }
            int nextIndex = index + 1;
            CheckableItem plan = this.get(nextIndex);
            if (plan != null) {
                selectedKey = plan.key;
            } else {
                selectedKey = AppUtils.defaultPlanKey();
            }
            getSelectedKey(); // persists the new selection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getSelectedName() {
        String key = getSelectedKey();
        try {
            Collection<CheckableItem> items = this.values();
            for (CheckableItem i : items) {
                if (i.key.equals(key))
                    return i.label;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when no entry carries the selected key.
        return "";
    }
}
