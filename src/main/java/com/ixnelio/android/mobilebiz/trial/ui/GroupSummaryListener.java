/*
 * Dialog button handler that shows the labels selected in sort2List as the text of sort2Button.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class GroupSummaryListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	GroupSummaryListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String summary = activity.sort2List.getSelectedLabels();
		// With no selection the summary is empty, so the not-set string is shown instead of a
		// blank button.
		activity.sort2Button.setText(AppUtils.isEmpty(summary) ? activity
				.getString(R.string.searchfilter_not_set) : summary);
	}
};
