/*
 * Click handler that forwards a press on the change button to the settings screen's
 * showServiceChoice.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Change button clicked
 */
final class PdfServiceChangeListener implements View.OnClickListener {
	final PDFServiceSettings settings;

	PdfServiceChangeListener(PDFServiceSettings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		settings.showServiceChoice();
	}
}
