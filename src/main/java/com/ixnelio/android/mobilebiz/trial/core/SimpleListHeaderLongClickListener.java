/*
 * Long-click listener for the BaseSimpleListActivity_ header that only returns true. This consumes
 * the long press, so no click follows it.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class SimpleListHeaderLongClickListener implements View.OnLongClickListener {
    final BaseSimpleListActivity_ activity;

    SimpleListHeaderLongClickListener(final BaseSimpleListActivity_ activity) {
        this.activity = activity;
    }

    @Override()
    public final boolean onLongClick(final View view) { return true; }
}
