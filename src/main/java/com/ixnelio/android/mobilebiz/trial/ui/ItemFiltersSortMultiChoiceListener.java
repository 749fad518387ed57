/*
 * Each click checks the clicked dialog index in sort2List by passing true. This listener itself
 * never unchecks an entry.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ItemFiltersSortMultiChoiceListener implements DialogInterface.OnClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersSortMultiChoiceListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sort2List.setChecked(which, true);
    }

}
