/*
 * Click listener that calls onListReady on the held BaseSearchableListActivity_ instance each time
 * its view is clicked, ignoring the view.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class SimpleSearchClickListener implements View.OnClickListener {
    final BaseSearchableListActivity_ activity;

    SimpleSearchClickListener(final BaseSearchableListActivity_ activity) {
        this.activity = activity;
    }

    @Override()
    public final void onClick(final View view) {
        this.activity.onListReady();
    }
}
