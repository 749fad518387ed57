/*
 * Header click listener for BaseSimpleListActivity. Every click calls the static
 * BaseSimpleListActivity.onListReady, ignoring both the view and the held activity.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class ListHeaderClickListener implements View.OnClickListener {
    final BaseSimpleListActivity activity;

    ListHeaderClickListener(final BaseSimpleListActivity activity) {
        this.activity = activity;
    }

    @Override()
    public final void onClick(final View view) {
        BaseSimpleListActivity.onListReady();
    }
}
