/*
 * Long-click listener for the BaseSimpleListActivity header that only returns true. This consumes
 * the long press, so no click is delivered after it.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class ListHeaderLongClickListener implements View.OnLongClickListener {
    final BaseSimpleListActivity activity;

    ListHeaderLongClickListener(final BaseSimpleListActivity activity) {
        this.activity = activity;
    }

    @Override()
    public final boolean onLongClick(final View view) {
        return true;
    }
}
