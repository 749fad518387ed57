/*
 * Handles a pick from a tag list dialog. The clicked index selects an entry of the activity's
 * tags, which is wrapped in braces and copied to the clipboard; a toast then confirms and the
 * dialog is dismissed. For example, index 1 with tags[1] equal to NAME copies {NAME}.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class CopyTagDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final CustomerStatementCustomizeActivity activity;
	
	CopyTagDialogListener(CustomerStatementCustomizeActivity _this) {
		activity = _this;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("{"+ activity.tags[which] +"}");				
		AppUtils.showToast(activity, "Copied to clipboard");
		dialog.dismiss();
	}

}
