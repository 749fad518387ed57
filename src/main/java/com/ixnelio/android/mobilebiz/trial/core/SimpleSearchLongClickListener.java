/*
 * Long-click listener for BaseSearchableListActivity_ that only returns true. The long press is
 * consumed, so no click follows it.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class SimpleSearchLongClickListener implements View.OnLongClickListener {
    final BaseSearchableListActivity_ activity;

    SimpleSearchLongClickListener(final BaseSearchableListActivity_ activity) {
        this.activity = activity;
    }

    @Override()
    public final boolean onLongClick(final View view) {
        return true;
    }
}
