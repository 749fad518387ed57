/*
 * Opens the date-range picker for transaction dates. The picker is seeded from the stored custom
 * range unless a preset is selected in tranDateList. The trailing 1 passed to the picker is the
 * value the due-date listener replaces with 2.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class TranDateRangePickerListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	TranDateRangePickerListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts from the saved custom range, so the picker reopens on the last custom dates.
        String[] dates = SalesFiltersActivity.parseDateRange(activity.customTranDateCriteria);
        if (AppUtils.isNotEmpty(activity.tranDateList.getSelectedValues())) {
            String[] selected = activity.tranDateList.getSelectedValues().split(",");
            // Only the first selected preset is used. Its resolved start and end millis overwrite
            // both seeds as decimal strings, so a chosen preset takes precedence over the custom
            // range.
            DateRange daterange = new DateRange(selected[0]);
            long[] timeRange = daterange.resolveMillis();
            dates[0] = timeRange[0] + "";
            dates[1] = timeRange[1] + "";
        }
        AppUtils.showDateRangePicker(activity, dates[0],
                dates[1], 1);
    }
};
