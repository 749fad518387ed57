/*
 * Long-click listener for the searchable list activity that only returns true. The long press
 * counts as handled, so no click follows it.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class SearchLongClickListener implements View.OnLongClickListener {
    final BaseSearchableListActivity activity;

    SearchLongClickListener(final BaseSearchableListActivity activity) {
        this.activity = activity;
    }

    @Override()
    public final boolean onLongClick(final View view) {
        return true;
    }
}
