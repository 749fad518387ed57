/*
 * Dialog button handler that forwards the click to onResetClick on the listener held by the given
 * ListDialogFragment. It ignores which dialog and which button raised the click.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ResetDialogListener implements DialogInterface.OnClickListener {
	final ListDialogFragment resetTarget;

	ResetDialogListener(ListDialogFragment resetTarget) {
		this.resetTarget = resetTarget;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		resetTarget.listener.onResetClick();
	}
};
