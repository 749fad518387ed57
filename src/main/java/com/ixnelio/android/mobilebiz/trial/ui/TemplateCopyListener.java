/*
 * List dialog handler that copies the chosen target to the clipboard in braces, shows a confirming
 * toast and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Copies Target to Clipboard
 */
final class TemplateCopyListener implements DialogInterface.OnClickListener {
	final OtherTemplateAreas areas;

	TemplateCopyListener(OtherTemplateAreas areas) {
		this.areas = areas;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ClipboardManager clipboard = (ClipboardManager) areas
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The item index is used directly as an index into copyTargets, so the dialog's items must
		// match that array's order. A target "name" is copied as "{name}".
		clipboard.setText("{" + areas.copyTargets[which] + "}");
		AppUtils.showToast(areas, "Copied to clipboard");
		dialog.dismiss();
	}
}
