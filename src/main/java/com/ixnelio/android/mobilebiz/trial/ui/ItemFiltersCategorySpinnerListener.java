/*
 * Mirrors a spinner's selection into the activity's isInactiveList: the selected position is
 * checked there, and when nothing is selected that list's selection is cleared.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemFiltersCategorySpinnerListener implements AdapterView.OnItemSelectedListener {

    final ItemFiltersActivity activity;

    ItemFiltersCategorySpinnerListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position serves as the index into isInactiveList, so both must list their
        // entries in the same order.
        activity.isInactiveList.setChecked(position, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.isInactiveList.clearSelection();
    }

}
