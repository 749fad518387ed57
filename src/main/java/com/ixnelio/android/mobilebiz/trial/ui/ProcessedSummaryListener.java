/*
 * Dialog button handler that writes typeList's selected labels into typeDisplay. It sets
 * typeButton to change when any entry is chosen and to not-set otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ProcessedSummaryListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	ProcessedSummaryListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String summary = activity.typeList.getSelectedLabels();
        // An empty summary is shown as blank text rather than passed through.
        activity.typeDisplay.setText((AppUtils.isEmpty(summary) ? "" : summary));
        activity.typeButton.setText((AppUtils.isEmpty(summary) ? activity.getString(R.string.searchfilter_not_set) : activity.getString(R.string.searchfilter_change)));
    }
};
