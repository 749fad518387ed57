/*
 * Dialog click handler whose onClick takes no action, so clicking only does what the dialog itself
 * does.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class AttachmentCancelListener implements DialogInterface.OnClickListener {
	final SalesAttachmentsActivity activity;

	AttachmentCancelListener(SalesAttachmentsActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}

}
