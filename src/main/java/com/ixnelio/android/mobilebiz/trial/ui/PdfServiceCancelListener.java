/*
 * No-button handler for the PDF service change dialog. It does nothing, so the alert closes and
 * the current service remains.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * No button clicked
 */
final class PdfServiceCancelListener implements DialogInterface.OnClickListener {
	final PdfServiceChangeDialog dialog;

	PdfServiceCancelListener(PdfServiceChangeDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// ignore
	}
}
