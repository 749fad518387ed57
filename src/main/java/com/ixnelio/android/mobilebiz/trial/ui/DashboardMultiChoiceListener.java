package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class DashboardMultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {

	final DashboardActivity activity;

	DashboardMultiChoiceListener(DashboardActivity dashboardactivity) {
		activity = dashboardactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The choice is stored before the shortcut buttons and the dashboard are rebuilt from it.
		activity.shortcuts.setChecked(which, isChecked);
		activity.applyShortcutStates();
		activity.refreshList();
	}

}
