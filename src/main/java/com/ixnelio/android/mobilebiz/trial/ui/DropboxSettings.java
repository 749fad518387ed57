package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;

/**
 * Dropbox link settings: links or unlinks the Dropbox account and keeps the access token saved
 * after sign-in, with the account name. The setting "dropbox_server" (host:port) points the
 * Dropbox SDK at another server than Dropbox's own, such as the local stand-in.
 */
public class DropboxSettings extends BaseActivity_ {
	static final String ACCESS_TOKEN = "dropbox_access_token";
	static final String ACCOUNT_NAME = "dropbox_account_name";
	public static final String SERVER = "dropbox_server";

	/** The app key given to the sign-in; the real key is not in the sources. */
	private static final String APP_KEY = "mobilebiz-trial";

	boolean linked;

	public static String getAccessToken(SharedPreferences prefs) {
		DropboxClientHolder.setServer(prefs.getString(SERVER, null));
		return prefs.getString(ACCESS_TOKEN, null);
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	/**
	 * The name of the linked account; null when Dropbox is not linked.
	 */
	public static String getLinkedAccount(SharedPreferences prefs) {
		return getAccessToken(prefs) == null ? null : prefs.getString(ACCOUNT_NAME, "");
	}

	public static String getStoredNameCompat(SharedPreferences prefs) {
		return getLinkedAccount(prefs);
	}

	public static DbxClientV2 createClient(String token, String clientIdentifier) {
		return DropboxClientHolder.createClient(token, clientIdentifier);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Dropbox");
		setContentView(R.layout.activity_dropbox_settings);
		((Button) findViewById(R.id.dropbox_linkbtn)).setOnClickListener(new DropboxSettingsClickListener(this));
		new DropboxStatusTask(this).execute();
	}

	final void startLinkToggle() {
		new DropboxLinkTask(this).execute();
	}

	/**
	 * Keeps the token the sign-in returned, with the account name the server gives for it.
	 */
	final void saveAccessToken(String token) {
		preferences.edit().putString(ACCESS_TOKEN, token).commit();
		getAccessToken(preferences);
		String name = "";
		try {
			name = createClient(token, getString(R.string.app_name)).users().getCurrentAccount().getName().getDisplayName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		preferences.edit().putString(ACCOUNT_NAME, name).commit();
		((MyApplication) getApplication()).initDropbox();
	}

	final void clearAccessToken() {
		preferences.edit().remove(ACCESS_TOKEN).remove(ACCOUNT_NAME).commit();
		((MyApplication) getApplication()).initDropbox();
	}

	final void updateLinkState(boolean isLinked) {
		linked = isLinked;
		String name = getLinkedAccount(preferences);
		((TextView) findViewById(R.id.dropbox_status)).setText(isLinked && name != null ? "Linked to Dropbox: " + name
				: "Not linked to Dropbox");
		((Button) findViewById(R.id.dropbox_linkbtn)).setText(isLinked ? "Unlink Dropbox" : "Link Dropbox");
		setResult(RESULT_OK);
	}
}
