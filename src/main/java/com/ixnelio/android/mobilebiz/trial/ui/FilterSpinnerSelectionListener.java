/*
 * Spinner listener that marks the chosen position as checked in processedList. It clears
 * processedList when the spinner reports that nothing is selected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class FilterSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final SalesFiltersActivity activity;

    FilterSpinnerSelectionListener(SalesFiltersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.processedList.setChecked(position, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing here keeps processedList from holding a stale position once the spinner has no
        // selection.
        activity.processedList.clearSelection();
    }
};
