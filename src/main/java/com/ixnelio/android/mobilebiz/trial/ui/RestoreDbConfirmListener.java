/*
 * Dialog click handler that, on any click, asks AppUtils to open the main screen from the restore
 * activity, passing a null Integer argument.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class RestoreDbConfirmListener implements DialogInterface.OnClickListener {

	final RestoreDbActivity activity;

	RestoreDbConfirmListener(RestoreDbActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		AppUtils.openMain((Activity) activity, (Integer) null);
	}
}
