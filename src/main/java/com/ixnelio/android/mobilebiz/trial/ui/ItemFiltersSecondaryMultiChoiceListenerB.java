/*
 * Copies each check or uncheck made in a multi-choice dialog to the same index in typeList, so
 * that list holds the dialog's state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ItemFiltersSecondaryMultiChoiceListenerB implements DialogInterface.OnMultiChoiceClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersSecondaryMultiChoiceListenerB(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index, boolean isChecked) {
        activity.typeList.setChecked(index, isChecked);
    }

}
