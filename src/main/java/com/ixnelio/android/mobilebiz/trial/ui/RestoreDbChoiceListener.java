package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Records which backup the user picked, closes the dialog, then starts the restore of that choice.
 */
final class RestoreDbChoiceListener implements DialogInterface.OnClickListener {

	final RestoreDbActivity activity;

	RestoreDbChoiceListener(RestoreDbActivity dbActivity) {
		activity = dbActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The index must be stored before updateDisplay runs, since that call reads
		// selectedIndex.
		activity.selectedIndex = i;
		dialoginterface.dismiss();
		activity.updateDisplay();
	}

}
