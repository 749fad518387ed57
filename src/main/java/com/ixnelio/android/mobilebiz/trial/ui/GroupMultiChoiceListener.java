/*
 * Plain click handler that marks the tapped index as checked in sort2List. It always passes true,
 * so unchecking is left to sort2List.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class GroupMultiChoiceListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	GroupMultiChoiceListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sort2List.setChecked(which, true);
	}
};
