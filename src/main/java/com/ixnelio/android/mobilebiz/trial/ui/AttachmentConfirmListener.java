package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Removes the current attachment from this company's transaction, then reloads the list to show
 * the change.
 */
final class AttachmentConfirmListener implements DialogInterface.OnClickListener {

	final SalesAttachmentsActivity activity;

	AttachmentConfirmListener(SalesAttachmentsActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {

		activity.db.removeAttachment(activity.settings.getCompanyId(), activity.transactionId,
				activity.attachmentName);
		activity.loadAttachments();
	}
}
