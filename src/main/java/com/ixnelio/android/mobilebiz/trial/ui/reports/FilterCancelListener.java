/*
 * Handles the filter dialog's negative button by doing nothing, so cancelling sends no callback
 * and keeps the previous filter.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.DialogInterface;

final class FilterCancelListener implements DialogInterface.OnClickListener {

	final TopCustomersFilterDialog dialog;

	FilterCancelListener(TopCustomersFilterDialog dlg) {
		dialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dlg, int id) {
		// Do nothing.
	}
}
