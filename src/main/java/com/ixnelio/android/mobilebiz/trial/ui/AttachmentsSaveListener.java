package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class AttachmentsSaveListener implements android.content.DialogInterface.OnClickListener {	
	
	final AttachmentsActivity activity;
	
	AttachmentsSaveListener(AttachmentsActivity attachmentsactivity) {
		activity = attachmentsactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Copies the default files of the type to this record.
		activity.dataStore.addDefaultAttachments(activity.refId, activity.refType);
		// Reloads so the list shows the added attachments.
		activity.reloadList();
	}

}
