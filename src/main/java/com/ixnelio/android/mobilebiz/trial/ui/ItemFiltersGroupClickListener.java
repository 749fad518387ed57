/*
 * On a dialog button click, copies categoryList's checked labels into categoryDisplay, or clears
 * it if none are checked. statusButton then shows the change caption when labels are checked and
 * the not-set caption otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ItemFiltersGroupClickListener implements DialogInterface.OnClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersGroupClickListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String result = activity.categoryList.getCheckedLabels();

        activity.categoryDisplay.setText(AppUtils.isEmpty(result) ? "" : result);
        activity.statusButton.setText(AppUtils.isEmpty(result) ? activity.getString(R.string.searchfilter_not_set)
                : activity.getString(R.string.searchfilter_change));
    }

}
