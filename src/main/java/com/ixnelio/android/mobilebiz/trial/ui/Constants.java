package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Preference keys shared by the home screens.
 */
public final class Constants {
	/**
	 * false once the user declined the sync-edition prompt.
	 */
	public static final String PREF_UPGRADE_BANNER = "pref_upgrade_banner";

	private Constants() {
	}
}
