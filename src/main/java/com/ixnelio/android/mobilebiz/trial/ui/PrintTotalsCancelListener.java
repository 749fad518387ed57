/*
 * Dialog button handler for the print totals screen; its click does nothing beyond what the dialog
 * does on its own.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class PrintTotalsCancelListener implements DialogInterface.OnClickListener {
	PrintTotalsCancelListener(PrintTotals totals) {
		this.totals = totals;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	final PrintTotals totals;
}
