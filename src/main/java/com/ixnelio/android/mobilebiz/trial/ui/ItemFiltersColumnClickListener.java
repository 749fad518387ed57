/*
 * On a dialog button click, shows sort2List's checked labels on sort2Button, or the not-set string
 * when no label is checked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ItemFiltersColumnClickListener implements DialogInterface.OnClickListener {

    final ItemFiltersActivity activity;

    ItemFiltersColumnClickListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The labels are read at click time, so they reflect every check made while the dialog was
        // open.
        final String result = activity.sort2List.getCheckedLabels();

        activity.sort2Button.setText(AppUtils.isEmpty(result) ? activity.getString(R.string.searchfilter_not_set) : result);
    }

}
