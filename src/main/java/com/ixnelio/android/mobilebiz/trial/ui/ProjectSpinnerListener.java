/*
 * Copies a spinner's selected position into the project edit activity's selectedStatusIndex.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class ProjectSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ProjectEditActivity activity;

    ProjectSpinnerListener(ProjectEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.selectedStatusIndex = position;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // -1 marks that nothing is selected. No real position can take that value, because
        // positions start at 0.
        activity.selectedStatusIndex = -1;
    }
}
