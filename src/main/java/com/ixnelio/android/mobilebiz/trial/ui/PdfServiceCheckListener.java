/*
 * Click handler that forwards a press on the check button to the settings screen's testAccess.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

/**
 * Check Service state
 */
final class PdfServiceCheckListener implements View.OnClickListener {
	final PDFServiceSettings settings;

	PdfServiceCheckListener(PDFServiceSettings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		settings.testAccess();
	}
}
