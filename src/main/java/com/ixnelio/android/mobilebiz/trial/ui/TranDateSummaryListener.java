package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class TranDateSummaryListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	TranDateSummaryListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.tradeChoices.selectedCount() > 0) {
            activity.tranDateValue = "";
        }

        String desc = "";
        if (AppUtils.isNotEmpty(activity.tranDateValue)) {
            desc = activity.formatDateRange(activity.tranDateValue);
        } else  {
            desc = activity.tradeChoices.summary();
        }

        activity.tranDateText.setText(AppUtils.isEmpty(desc) ? "" : desc);
        activity.tranDateButton.setText(AppUtils.isEmpty(desc) ? activity.getString(R.string.searchfilter_not_set) : activity.getString(R.string.searchfilter_change));
    }
};
