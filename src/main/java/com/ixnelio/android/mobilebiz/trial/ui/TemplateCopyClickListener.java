/*
 * When an item is picked from a dialog, puts that tag name in braces on the clipboard, so a tag
 * named total becomes {total}, then shows a toast and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class TemplateCopyClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		((ClipboardManager) activity.getSystemService("clipboard")).setText("{" + activity.tagNames[i] + "}");
		AppUtils.showToast(activity, "Copied to clipboard");
		dialog.dismiss();
	}

	final TemplateActivity activity;

	TemplateCopyClickListener(TemplateActivity templateactivity) {
		activity = templateactivity;
	}
}
