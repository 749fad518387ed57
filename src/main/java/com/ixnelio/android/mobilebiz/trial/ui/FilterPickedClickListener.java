/*
 * Dialog button handler that copies customerList's selected labels into customerDisplay. It also
 * sets customerButton to the change or not-set string, depending on whether any label was
 * selected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class FilterPickedClickListener implements DialogInterface.OnClickListener {

    final SalesFiltersActivity activity;

    FilterPickedClickListener(SalesFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String summary = activity.customerList.getSelectedLabels();
        // An empty summary is shown as blank text rather than passed through.
        activity.customerDisplay.setText((AppUtils.isEmpty(summary) ? "" : summary));
        activity.customerButton.setText((AppUtils.isEmpty(summary) ? activity.getString(R.string.searchfilter_not_set) : activity.getString(R.string.searchfilter_change)));
    }
};
