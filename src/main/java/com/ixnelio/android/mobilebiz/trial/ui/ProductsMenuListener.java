/*
 * Carries out the chosen entry of the products drop-down menu. The entries release or clear the
 * activity's static state, reload pictures, open the category or active-status filter, or go back
 * to the list menu.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ProductsMenuListener implements DialogInterface.OnClickListener {

    final ProductsActivity activity;

    ProductsMenuListener(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] items = activity.getResources()
            .getStringArray(R.array.list_items_dropmenu);
        // which indexes list_items_dropmenu. Each choice is matched by its text against a string
        // resource, so reordering the array needs no change here.
        String selected = items[which];

        if (selected.equals(activity.getString(R.string.list_items_filters_sort))) {
            ProductsActivity.releaseStatics();
        }
        if (selected.equals(activity.getString(R.string.list_items_filters_reset))) {
            ProductsActivity.clearStatics();
        }
        if (selected.equals(activity.getString(R.string.list_items_filters_reload_pics))) {
            activity.refreshPictures();
        }
        if (selected.equals(activity.getString(R.string.list_items_filter_bycategory))) {
            AppUtils.selectCategory(activity, Integer.valueOf(2));
        }
        if (selected.equals(activity.getString(R.string.list_items_filter_byactive))) {
            activity.showDialog(2);
        }
        if (selected.equals(activity.getString(R.string.backto_listmenu))) {
            // Finishing after navigating takes the products screen off the back stack, so Back
            // does not return to it.
            AppUtils.navigateToList(activity);
            activity.finish();
        }
    }
}
