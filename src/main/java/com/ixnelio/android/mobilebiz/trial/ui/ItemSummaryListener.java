/*
 * Dialog button handler that writes statusList's selected labels into statusDisplay. It sets
 * statusButton to change when any status is chosen and to not-set otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ItemSummaryListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	ItemSummaryListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String summary = activity.statusList.getSelectedLabels();
        // An empty summary is shown as blank text rather than passed through.
        activity.statusDisplay.setText((AppUtils.isEmpty(summary) ? "" : summary));
        activity.statusButton.setText((AppUtils.isEmpty(summary) ? activity.getString(R.string.searchfilter_not_set) : activity.getString(R.string.searchfilter_change)));
    }
};
