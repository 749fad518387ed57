/*
 * Turns entries written as value|key into two parallel arrays and looks them up by key, ignoring
 * case. For example, "A|b" gives value "A" at index 0 and key "b". getValues supplies the display
 * texts, and getItem turns the key at a position into a DateRange.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import com.ixnelio.android.mobilebiz.trial.ui.DateRange;

public final class KeyValueTable {
    private String[] values;
    private String[] keys;

    public KeyValueTable(String[] dateRanges) {
        super();
        values = new String[dateRanges.length];
        keys = new String[dateRanges.length];
        for (int i = 0; i < dateRanges.length; i++) {
            // The pipe is a regex metacharacter, so it is escaped here. An entry with no pipe
            // throws ArrayIndexOutOfBoundsException, and text after a second pipe is dropped.
            String[] vals = dateRanges[i].split("\\|");
            values[i] = vals[0];
            keys[i] = vals[1];
        }
    }

    /**
     * Returns the first case-insensitive match, or -1 when the key is absent or null.
     */
    public final int indexOfKey(final String key) {
        int index = -1;
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] != null && keys[i].equalsIgnoreCase(key)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final String getKey(final int index) {
        return keys[index];
    }

    /**
     * Returns the internal array itself, so any change a caller makes to it changes this table.
     */
    public final String[] getValues() {
        return this.values;
    }

    public final DateRange getItem(final int position) {
        return new DateRange(this.keys[position]);
    }

    /**
     * Returns "" when the key is not found, so a caller cannot tell a missing key from an empty
     * value.
     */
    public final String getValueForKey(final String key) {
        String value = "";
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] != null && keys[i].equalsIgnoreCase(key)) {
                value = values[i];
                break;
            }
        }
        return value;
    }
}
