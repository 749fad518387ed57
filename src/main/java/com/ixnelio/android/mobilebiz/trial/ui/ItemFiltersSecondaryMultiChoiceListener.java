/*
 * Each click checks the clicked dialog index in sort1List by passing true. This listener itself
 * never unchecks an entry.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ItemFiltersSecondaryMultiChoiceListener implements DialogInterface.OnClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersSecondaryMultiChoiceListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sort1List.setChecked(which, true);
    }

}
