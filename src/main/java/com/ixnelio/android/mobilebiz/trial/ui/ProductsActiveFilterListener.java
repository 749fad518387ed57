/*
 * Turns a choice in the active-items filter dialog into a call that sets whether only active
 * products are listed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

final class ProductsActiveFilterListener implements DialogInterface.OnClickListener {

    final ProductsActivity activity;

    ProductsActiveFilterListener(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] items = activity.getResources()
            .getStringArray(R.array.list_items_active_options);
        // which indexes the same string array the dialog was built from. Entries are matched by
        // their text, so an entry equal to neither string leaves the filter unchanged.
        String selected = items[which];
        if (selected.equals(activity.getString(R.string.items_active_only))) {
            activity.setActiveItemsOnly(true);
        }
        if (selected.equals(activity.getString(R.string.items_active_both))) {
            activity.setActiveItemsOnly(false);
        }
    }
}
