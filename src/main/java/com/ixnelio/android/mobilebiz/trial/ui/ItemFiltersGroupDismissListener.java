/*
 * When the dialog button it is attached to is clicked, calls the activity's applyFilters with
 * false.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ItemFiltersGroupDismissListener implements DialogInterface.OnClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersGroupDismissListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyFilters(false);
    }

}
