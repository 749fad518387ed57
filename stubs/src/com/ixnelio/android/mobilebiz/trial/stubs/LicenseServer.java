package com.ixnelio.android.mobilebiz.trial.stubs;

import com.ixnelio.android.mobilebiz.trial.util.CheckCallback;

/**
 * STAND-IN for the app store's licence server, which can't be had here. It always refuses: every
 * check answers onFailure. It grants no licence in any mode.
 */
public final class LicenseServer {
	private boolean closed;

	public void checkAccess(String packageName, String deviceId, CheckCallback callback) {
		if (closed) {
			throw new IllegalStateException("checker closed");
		}
		callback.onFailure();
	}

	public void close() {
		closed = true;
	}
}
