/*
 * On a dialog button click, copies typeList's checked labels into typeDisplay, or clears it if
 * none are checked. typeButton then shows the change caption when labels are checked and the
 * not-set caption otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ItemFiltersPrimaryFilterClickListener implements DialogInterface.OnClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersPrimaryFilterClickListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String result = activity.typeList.getCheckedLabels();

        activity.typeDisplay.setText(AppUtils.isEmpty(result) ? "" : result);
        activity.typeButton.setText(AppUtils.isEmpty(result) ? activity.getString(R.string.searchfilter_not_set)
                : activity.getString(R.string.searchfilter_change));
    }

}
