package com.ixnelio.android.mobilebiz.trial.stubs;

import android.content.Context;

import java.util.UUID;

/**
 * STAND-IN for the Google sign-in (OAuth for Google Docs in the browser), which can't be had here:
 * it makes a token and token secret on this machine, as the sign-in would hand them back after the
 * user agreed, and stores them in the private "google" preferences (oauth_token,
 * oauth_token_secret) that the Google Docs screen listens to.
 */
public final class GoogleSignIn {
	private GoogleSignIn() {
	}

	public static void signIn(Context context) {
		context.getSharedPreferences("google", Context.MODE_PRIVATE).edit()
				.putString("oauth_token", UUID.randomUUID().toString())
				.putString("oauth_token_secret", UUID.randomUUID().toString()).commit();
	}
}
