/*
 * Handler that passes each received message's data bundle to the restore activity's
 * onRestoreFinished, running on this handler's looper thread.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class RestoreDbMessageHandler extends Handler {

	final RestoreDbActivity activity;

	RestoreDbMessageHandler(RestoreDbActivity restoreDbActivity) {
		activity = restoreDbActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		Bundle bundle = message.getData();
		activity.onRestoreFinished(bundle);
	}
}
