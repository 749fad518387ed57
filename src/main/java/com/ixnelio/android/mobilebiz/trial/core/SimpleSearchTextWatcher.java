/*
 * Filters the simple searchable list as the user types. After each change it stores the text on
 * the activity, runs the adapter's filter query with it, and updates the count box. The other two
 * callbacks are empty.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.text.Editable;
import android.text.TextWatcher;

final class SimpleSearchTextWatcher implements TextWatcher {
    final BaseSearchableListActivity_ activity;

    SimpleSearchTextWatcher(final BaseSearchableListActivity_ activity) {
        this.activity = activity;
    }

    @Override()
    public final void afterTextChanged(final Editable editable) {
        // Stored before the query so that updateCountBox reads the current text. The adapter must
        // have a FilterQueryProvider set, or the next line throws NullPointerException.
        this.activity.filterText = editable.toString();
        this.activity.adapter.getFilterQueryProvider().runQuery(this.activity.filterText);
        this.activity.updateCountBox();
    }

    @Override()
    public final void beforeTextChanged(final CharSequence charSequence, final int start,
            final int count, final int after) {
    }

    @Override()
    public final void onTextChanged(final CharSequence charSequence, final int start,
            final int before, final int count) {
    }
}
