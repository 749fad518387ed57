/*
 * Click listener for the sales list header. Every click calls the static
 * BaseSalesListFragment.onHeaderClick, whose body is empty, and the stored fragment is not used.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
    final BaseSalesListFragment fragment;

    HeaderClickListener(final BaseSalesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override()
    public final void onClick(final View view) {
        BaseSalesListFragment.onHeaderClick();
    }
}
