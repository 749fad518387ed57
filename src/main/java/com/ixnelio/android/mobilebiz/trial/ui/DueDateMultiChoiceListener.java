/*
 * Keeps the activity's dueDateList in step with the due-date dialog. DueDateSummaryListener and
 * DueDateRangePickerListener later read that selection.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DueDateMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SalesFiltersActivity activity;

	DueDateMultiChoiceListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    /**
     * Mirrors each checkbox toggle into the due-date selection.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        activity.dueDateList.setChecked(which, isChecked);
    }
};
