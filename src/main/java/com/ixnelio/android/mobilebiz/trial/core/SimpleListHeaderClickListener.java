/*
 * Click listener for the BaseSimpleListActivity_ header. Every click calls the static
 * onHeaderClick, whose body is empty, and the stored activity is not used in the call.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class SimpleListHeaderClickListener implements View.OnClickListener {
    final BaseSimpleListActivity_ activity;

    SimpleListHeaderClickListener(final BaseSimpleListActivity_ activity) {
        this.activity = activity;
    }

    @Override()
    public final void onClick(final View view) {
        BaseSimpleListActivity_.onHeaderClick();
    }
}
