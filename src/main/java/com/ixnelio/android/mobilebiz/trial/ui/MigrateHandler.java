package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Handles Message from background Thread is updating progress dialog
 * 
 */
final class MigrateHandler extends Handler {
	final MigrateFreeDBActivity activity;

	MigrateHandler(MigrateFreeDBActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Runs on the thread that owns this handler's looper, so progress updates can touch the
		// UI.
		activity.onMigrationFinished(msg);
	}
}
