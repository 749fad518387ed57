package com.ixnelio.android.mobilebiz.trial.util;

/**
 * Scheduled backup settings used until the user saves some: off, daily, with a notification.
 */
public final class BackupDefaults {
	public static final long INTERVAL = 86400000L;

	private BackupDefaults() {
	}

	public static String defaultSettingsJson() {
		return new BackupConfig(false, INTERVAL, true, null).toJson();
	}
}
