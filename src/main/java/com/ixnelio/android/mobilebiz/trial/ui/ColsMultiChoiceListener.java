/*
 * Multi-choice dialog handler that copies each row toggle, by its index and new checked state,
 * into the activity's typeList selection without further checks.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ColsMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final SalesFiltersActivity activity;

    ColsMultiChoiceListener(SalesFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.typeList.setChecked(which, isChecked);
    }
};
