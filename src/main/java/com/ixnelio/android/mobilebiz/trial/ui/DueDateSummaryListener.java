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
        if (activity.dueDateChoices.selectedCount() > 0) {
            activity.dueDateValue = "";
        }

        String desc = "";
        if (AppUtils.isNotEmpty(activity.dueDateValue)) {
            desc = activity.formatDateRange(activity.dueDateValue);
        } else  {
            desc = activity.dueDateChoices.summary();
        }

        activity.dueDateText.setText(AppUtils.isEmpty(desc) ? "" : desc);
        activity.dueDateButton.setText(AppUtils.isEmpty(desc) ? activity.getString(R.string.searchfilter_not_set) : activity.getString(R.string.searchfilter_change));
    }
};
