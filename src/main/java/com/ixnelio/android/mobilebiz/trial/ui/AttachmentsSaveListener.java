package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class AttachmentsSaveListener implements android.content.DialogInterface.OnClickListener {	
	
	final AttachmentsActivity activity;
	
	AttachmentsSaveListener(AttachmentsActivity attachmentsactivity) {
		activity = attachmentsactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Needs selectedItem to be set before this dialog is shown.
		activity.attachmentStore.save(activity.selectedItem.getId(), activity.parentId, activity.name);
		// Reloads so the list shows the saved attachment.
		activity.reload();
	}

}
