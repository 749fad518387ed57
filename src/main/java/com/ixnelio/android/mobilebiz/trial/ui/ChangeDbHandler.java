/*
 * Message handler that calls ChangeDbActivity.onDatabaseSwitched with its activity for each
 * message it gets, whatever the message holds.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Handler;
import android.os.Message;

final class ChangeDbHandler extends Handler {
	final ChangeDbActivity activity;

	ChangeDbHandler(ChangeDbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ChangeDbActivity.onDatabaseSwitched(activity);
	}
}
