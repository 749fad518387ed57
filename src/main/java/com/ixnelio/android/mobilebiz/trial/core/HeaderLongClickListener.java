/*
 * Long-click listener for the sales list header that only returns true. This marks the long press
 * as handled, so no click follows it.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class HeaderLongClickListener implements View.OnLongClickListener {
    final BaseSalesListFragment fragment;

    HeaderLongClickListener(final BaseSalesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override()
    public final boolean onLongClick(final View view) {
        return true;
    }
}
