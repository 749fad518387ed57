/*
 * Dialog button handler that reads the labels currently selected in sort1List and shows them as
 * the text of sort1Button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CustomerSummaryListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	CustomerSummaryListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String summary = activity.sort1List.getSelectedLabels();
        // With no selection the summary is empty, so the button shows the not-set string rather
        // than going blank.
        activity.sort1Button.setText(AppUtils.isEmpty(summary) ? activity.getString(R.string.searchfilter_not_set) : summary);
    }
};
