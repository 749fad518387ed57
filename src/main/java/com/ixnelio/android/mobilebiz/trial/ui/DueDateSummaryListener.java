/*
 * Refreshes the due-date display and button when the dialog's button is pressed. It prefers the
 * text of the custom range and otherwise uses the labels of the chosen presets.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class DueDateSummaryListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	DueDateSummaryListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A preset selection wins over a custom range: the custom string is discarded, so the
        // description below comes from the presets.
        if (AppUtils.isNotEmpty(activity.dueDateList.getSelectedValues())) {
            activity.customDueDateCriteria = "";
        }

        String desc = "";
        if (AppUtils.isNotEmpty(activity.customDueDateCriteria)) {
            desc = activity.formatDateRange(activity.customDueDateCriteria);
        } else  {
            desc = activity.dueDateList.getSelectedLabels();
        }

        // A null or empty description blanks the display instead of showing stale text.
        activity.dueDateDisplay.setText(AppUtils.isEmpty(desc) ? "" : desc);
        // The button reads not-set when nothing is chosen and change otherwise, so it tells the
        // user whether a due-date filter is active.
        activity.dueDateButton.setText(AppUtils.isEmpty(desc) ? activity.getString(R.string.searchfilter_not_set) : activity.getString(R.string.searchfilter_change));
    }
};
