package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class ChangeDbSelectListener implements DialogInterface.OnClickListener {
	final ChangeDbActivity activity;

	ChangeDbSelectListener(ChangeDbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index must be stored before updateViews runs, because that call reads
		// selectedIndex.
		activity.selectedIndex = which;

		dialog.dismiss();

		activity.updateViews();
	}
}
