/*
 * Negative-button handler for ConfirmDialogFragment: clicking it runs no code, so the AlertDialog
 * simply dismisses itself.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment dialog;

	CancelClickListener(ConfirmDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No action; the dialog just closes.
	}
}
