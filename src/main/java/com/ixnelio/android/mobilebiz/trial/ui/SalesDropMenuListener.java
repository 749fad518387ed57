/*
 * Dialog click handler for the sales drop-down menu that reads the clicked entry's text and runs
 * the sort dialog or resets the filters.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.R;

final class SalesDropMenuListener implements DialogInterface.OnClickListener {

	final SalesActivity activity;

	SalesDropMenuListener(SalesActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		String as[] = activity.getResources().getStringArray(
				R.array.list_sales_dropmenu);
		String s = as[i];
		// Matching on the entry text rather than its index keeps this working if the array order
		// changes; text matching neither string does nothing.
		if (s.equals(activity.getString(R.string.list_sales_filters_sort)))
			activity.showSortDialog();
		if (s.equals(activity.getString(R.string.list_sales_filters_reset)))
			activity.resetFilters();
	}
}
