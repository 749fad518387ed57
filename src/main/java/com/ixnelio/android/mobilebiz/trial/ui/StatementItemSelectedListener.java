/*
 * Selection handler that refreshes the statement whenever the adapter view reports a new item;
 * clearing the selection does nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class StatementItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final CustomerStatementActivity activity;

    StatementItemSelectedListener(CustomerStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinners also report their first selection once laid out, so a refresh runs then as
        // well.
        activity.refreshStatement();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
