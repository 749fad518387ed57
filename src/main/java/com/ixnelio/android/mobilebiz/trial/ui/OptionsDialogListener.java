/*
 * Dialog click handler that forwards any click to the host fragment's listener as a confirmation,
 * whatever index was clicked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class OptionsDialogListener implements DialogInterface.OnClickListener {

	final ListDialogFragment dialogHost;

	OptionsDialogListener(ListDialogFragment dialogHost1) {
		dialogHost = dialogHost1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialogHost.listener.onConfirm();
	}
}
