/*
 * Dialog button handler on the note edit screen that does nothing, so the alert simply closes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Note cancel button clicked
 */
final class NoteCancelListener implements DialogInterface.OnClickListener {
	final NoteEditActivity activity;

	NoteCancelListener(NoteEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// ignore
	}
}
