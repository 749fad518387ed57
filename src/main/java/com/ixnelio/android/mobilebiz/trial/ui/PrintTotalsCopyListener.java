/*
 * Handles a pick in the print totals label list. It copies that label, wrapped in braces, to the
 * clipboard, shows a toast and closes the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PrintTotalsCopyListener implements DialogInterface.OnClickListener {
	PrintTotalsCopyListener(PrintTotals totals) {
		this.totals = totals;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		StringBuilder sb = new StringBuilder();
		// The picked row index reads labels directly, so the list must be built from labels in the
		// same order. For example, label Total is copied as {Total}.
		sb.append('{').append(totals.labels[which]).append('}');
		// Uses the older android.text ClipboardManager, which takes plain text through setText.
		ClipboardManager clipboard = (ClipboardManager) totals.getSystemService("clipboard");
		clipboard.setText(sb.toString());
		AppUtils.showToast(totals, "Copied to clipboard");
		dialog.dismiss();
	}

	final PrintTotals totals;
}
