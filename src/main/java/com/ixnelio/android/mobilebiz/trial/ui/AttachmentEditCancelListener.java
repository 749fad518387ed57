/*
 * Dialog click handler bound to an attachment edit activity; its click method is empty, so a press
 * runs no code here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class AttachmentEditCancelListener implements android.content.DialogInterface.OnClickListener {

	final AttachmentEditActivity activity;

	AttachmentEditCancelListener(AttachmentEditActivity attachmenteditactivity) {
		activity = attachmenteditactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
