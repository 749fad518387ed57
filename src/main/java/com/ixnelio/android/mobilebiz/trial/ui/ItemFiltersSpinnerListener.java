/*
 * Mirrors a spinner's selection into taxableList: the selected position is checked, and the list's
 * selection is cleared when nothing is selected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemFiltersSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ItemFiltersActivity activity;

    ItemFiltersSpinnerListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.taxableList.setChecked(position, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.taxableList.clearSelection();
    }

}
