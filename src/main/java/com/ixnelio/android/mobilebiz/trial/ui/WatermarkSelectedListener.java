/*
 * Selection listener for the watermark screen. Every item selection calls owner.reloadLines, and
 * onNothingSelected does nothing. Android also calls onItemSelected for the spinner's initial
 * selection.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class WatermarkSelectedListener implements AdapterView.OnItemSelectedListener {
    final PreferencesSubDocumentWatermarks owner;

    WatermarkSelectedListener(PreferencesSubDocumentWatermarks o) {
        owner = o;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i,
                                                long l) {
        owner.reloadLines();
    }

    public final void onNothingSelected(AdapterView adapterview) {

    }
}
