package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.SharedPreferences;

/**
 * Dropbox link settings: the access token saved after sign-in.
 */
public class DropboxSettings {
	static final String ACCESS_TOKEN = "dropbox_access_token";

	public static String getAccessToken(SharedPreferences prefs) {
		return prefs.getString(ACCESS_TOKEN, null);
	}
}
