/*
 * Copies each check or uncheck made in a multi-choice dialog to the same index in taxcodeList, so
 * that list holds the dialog's state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ItemFiltersPrimaryMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersPrimaryMultiChoiceListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index, boolean isChecked) {
        activity.taxcodeList.setChecked(index, isChecked);
    }

}
