/*
 * Yes-button handler for the PDF service change dialog. It reaches the settings screen through the
 * dialog fragment and calls switchToPdfService.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Yes button clicked
 */
final class PdfServiceConfirmListener implements DialogInterface.OnClickListener {
	final PdfServiceChangeDialog dialog;

	PdfServiceConfirmListener(PdfServiceChangeDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Writing "this." selects the stored fragment, because the parameter named dialog hides
		// that field.
		this.dialog.settings.switchToPdfService();
	}
}
