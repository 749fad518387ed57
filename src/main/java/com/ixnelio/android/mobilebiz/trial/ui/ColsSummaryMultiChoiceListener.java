/*
 * Multi-choice dialog handler that copies each row toggle, by its index and new checked state,
 * into the activity's customerList selection without further checks.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ColsSummaryMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SalesFiltersActivity activity;

	ColsSummaryMultiChoiceListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.customerList.setChecked(which, isChecked);
    }
};
