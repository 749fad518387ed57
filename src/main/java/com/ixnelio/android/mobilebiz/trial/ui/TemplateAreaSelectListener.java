/*
 * Spinner selection handler that reloads the template screen's blocks whenever an area is
 * selected, without reading the position or id. Clearing the selection does nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Area selected, so display the Blocks
 */
final class TemplateAreaSelectListener implements AdapterView.OnItemSelectedListener {
	final OtherTemplateAreas areas;

	TemplateAreaSelectListener(OtherTemplateAreas areas) {
		this.areas = areas;
	}

	public final void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		areas.populateBlocks();
	}

	public final void onNothingSelected(AdapterView<?> arg0) {
		// ignore
	}
}
