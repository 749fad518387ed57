package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Change Service Alert Dialog
 */
final class PdfServiceChangeDialog extends DialogFragment {
	final PDFServiceSettings settings;

	PdfServiceChangeDialog(PDFServiceSettings settings) {
		this.settings = settings;
	}

	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(settings);
		builder.setMessage("Change to another PDF Service?")
				.setPositiveButton(R.string.yes, new PdfServiceConfirmListener(this))
				.setNegativeButton(R.string.no, new PdfServiceCancelListener(this));

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
