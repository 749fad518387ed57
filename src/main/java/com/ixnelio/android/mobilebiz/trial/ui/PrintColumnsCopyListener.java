/*
 * Copies the clicked column tag to the clipboard, wrapped in braces. It then shows a confirmation
 * message through the columns screen and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Copy
 * 
 * 
 */
final class PrintColumnsCopyListener implements
		android.content.DialogInterface.OnClickListener {
	final PrintColumns columns;

	PrintColumnsCopyListener(PrintColumns printColumns) {
		super();
		this.columns = printColumns;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes tagNames, so the list items must follow that array's order.
		ClipboardManager clipboard = (ClipboardManager) columns
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// For example, the tag NAME becomes "{NAME}". This is the same brace form that
		// PrintTemplate searches for when it replaces placeholders.
		final String value = "{" + columns.tagNames[which] + "}";
		clipboard.setText(value);
		AppUtils.showMessage(columns, "Copied to clipboard");
		// Dismissing comes last, after the clipboard and the message are already done.
		dialog.dismiss();
	}

}
