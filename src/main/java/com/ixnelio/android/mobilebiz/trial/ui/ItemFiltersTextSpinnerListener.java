/*
 * Keeps onHandCompareList in step with a spinner by checking the selected position. Selecting
 * position 0, or clearing the selection, also empties onHandQtyInput.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemFiltersTextSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ItemFiltersActivity activity;

    ItemFiltersTextSpinnerListener(final ItemFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.onHandCompareList.setChecked(position, true);
        // Only position 0 clears the quantity; any other position keeps whatever was typed.
        if(position == 0) {
            activity.onHandQtyInput.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.onHandCompareList.clearSelection();
        activity.onHandQtyInput.setText("");
    }

}
