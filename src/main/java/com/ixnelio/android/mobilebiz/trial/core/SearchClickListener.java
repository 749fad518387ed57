/*
 * Click listener for the searchable list activity. Every click calls the static
 * BaseSearchableListActivity.onListReady, and neither the view nor the held activity is used.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final BaseSearchableListActivity activity;

    SearchClickListener(final BaseSearchableListActivity activity) {
        this.activity = activity;
    }

    @Override()
    public final void onClick(final View view) {
        BaseSearchableListActivity.onListReady();
    }
}
