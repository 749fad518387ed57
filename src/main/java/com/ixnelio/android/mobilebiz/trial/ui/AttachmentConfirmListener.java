package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Adds the default files of the transaction type to this transaction, then reloads the list to
 * show the change.
 */
final class AttachmentConfirmListener implements DialogInterface.OnClickListener {

	final SalesAttachmentsActivity activity;

	AttachmentConfirmListener(SalesAttachmentsActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {

		activity.session.addDefaultAttachments(activity.refId, activity.refType);
		activity.reloadAttachments();
	}
}
