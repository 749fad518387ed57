/*
 * Keeps availableCompareList in step with a spinner by checking the selected position. Selecting
 * position 0, or clearing the selection, also empties availableQtyInput.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemFiltersCodeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ItemFiltersActivity activity;

    ItemFiltersCodeSpinnerListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.availableCompareList.setChecked(position, true);
        // Only position 0 clears the quantity; any other position keeps whatever was typed.
        if(position == 0) {
            activity.availableQtyInput.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.availableCompareList.clearSelection();
        activity.availableQtyInput.setText("");
    }

}
