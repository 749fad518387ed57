/*
 * A dialog click handler that keeps a reference to the attachments activity; its click callback
 * takes no action.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class AttachmentsDialogListener implements
		DialogInterface.OnClickListener {
	final AttachmentsActivity activity;

	AttachmentsDialogListener(AttachmentsActivity attachmentsActivity) {
		activity = attachmentsActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
