/*
 * Feeds the per-row toggles of the status dialog into the activity's statusList.
 * ItemSummaryListener later reads that list to build the status summary text.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ItemMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SalesFiltersActivity activity;

	ItemMultiChoiceListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    /**
     * Mirrors each checkbox toggle into the status selection.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.statusList.setChecked(which, isChecked);
    }
};
