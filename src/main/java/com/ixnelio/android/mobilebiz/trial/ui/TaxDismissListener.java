/*
 * Dialog click handler that only dismisses its dialog on any click; the tax activity is held but
 * unused.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TaxDismissListener implements DialogInterface.OnClickListener {

	final SalesApplyTaxActivity activity;

	TaxDismissListener(SalesApplyTaxActivity activity1) {
		activity = activity1;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
