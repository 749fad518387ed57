package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Change Service Alert Dialog
 */
public final class PdfServiceChangeDialog extends DialogFragment {
	PDFServiceSettings settings;

	PdfServiceChangeDialog(PDFServiceSettings settings) {
		this.settings = settings;
	}

	/** Used when the dialog is restored; the settings screen is the activity it comes back to. */
	public PdfServiceChangeDialog() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		settings = (PDFServiceSettings) activity;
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
