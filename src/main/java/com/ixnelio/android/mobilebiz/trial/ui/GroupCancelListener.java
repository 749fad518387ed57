/*
 * Dialog button handler that calls applyCriteria(false) on the shared activity, whatever button
 * was pressed.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class GroupCancelListener implements DialogInterface.OnClickListener {
	final SalesFiltersActivity activity;

	GroupCancelListener(SalesFiltersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.applyCriteria(false);
	}
};
