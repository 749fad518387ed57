/*
 * Passes AdapterView item clicks to the activity's onItemClick, which takes a ListView, with the
 * view, position and id unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ActionBarListActivity activity;

    /**
     * This private constructor is reached only through the package-level one below, whose byte
     * argument is ignored.
     */
    private ListItemClickListener(final ActionBarListActivity activity) {
        this.activity = activity;
    }

    ListItemClickListener(final ActionBarListActivity activity, final byte unused) {
        this(activity);
    }

    @Override()
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // The cast throws ClassCastException if this listener is registered on anything other than
        // a ListView.
        this.activity.onItemClick((ListView) parent, view, position, id);
    }
}
