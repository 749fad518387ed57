package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.content.DialogInterface;

/**
 * Pushes the dialog's current spinner choices to the host's callback when OK is pressed.
 */
final class FilterOkListener implements DialogInterface.OnClickListener {

	final TopCustomersFilterDialog dialog;

	FilterOkListener(TopCustomersFilterDialog dlg) {
		dialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dlg, int id) {
		// The spinner holds labels; the value at the same index is the period the filter takes.
		dialog.dateFilter = dialog.dateOptionValues.get(dialog.dateFilterSpinner.getSelectedItemPosition());
		String maxNumberStr = (String) dialog.maxNumberSpinner.getSelectedItem();
		dialog.callback.onFilterApplied(dialog.dateFilter, maxNumberStr);
	}
}
