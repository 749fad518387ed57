package com.ixnelio.android.mobilebiz.trial.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Dropbox sign-in (OAuth in the browser or the Dropbox app), which can't be had
 * here: it asks the local Dropbox stand-in (DropboxServer) at host:port for an access token, as the
 * sign-in would hand one back after the user agreed.
 */
public final class DropboxSignIn {
	private DropboxSignIn() {
	}

	public static String signIn(String server, String appKey) throws IOException {
		if (!server.startsWith("127.0.0.1:")) {
			throw new IOException("The sign-in stand-in only calls this machine: " + server);
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server + "/oauth2/token?app_key=" + appKey)
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().close();
		InputStream in = c.getInputStream();
		try {
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			Matcher m = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]+)\"").matcher(s.hasNext() ? s.next() : "");
			if (!m.find()) {
				throw new IOException("No token from " + server);
			}
			return m.group(1);
		} finally {
			in.close();
			c.disconnect();
		}
	}
}
