/*
 * Positive-button handler that passes the id captured when the dialog was built to
 * ConfirmDialogFragment.onConfirm, so the subclass learns which item was confirmed.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment dialog;
	private final String itemId;

	ConfirmClickListener(ConfirmDialogFragment dialog, String itemId) {
		this.dialog = dialog;
		this.itemId = itemId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.onConfirm(this.itemId);
	}
}
