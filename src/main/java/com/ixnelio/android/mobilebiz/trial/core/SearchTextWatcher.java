/*
 * Keeps a searchable list in step with its search box. After each edit it saves the text on the
 * activity, runs the adapter's filter query with that text, and refreshes the count box. The
 * before and on-change callbacks do nothing.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final BaseSearchableListActivity activity;

    SearchTextWatcher(final BaseSearchableListActivity activity) {
        this.activity = activity;
    }

    @Override()
    public final void afterTextChanged(final Editable editable) {
        // The text is saved first so that the query and updateCountBox see the new value. The
        // adapter must have a FilterQueryProvider set, or the next line throws
        // NullPointerException.
        this.activity.filterText = editable.toString();
        this.activity.adapter.getFilterQueryProvider().runQuery(this.activity.filterText);
        this.activity.updateCountBox();
    }

    @Override()
    public final void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override()
    public final void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
    }
}
