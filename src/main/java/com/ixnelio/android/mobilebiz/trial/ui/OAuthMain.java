/*
 * The Google sign-in: on creation it hands off to the sign-in (here its stand-in), which stores the
 * token and secret in the private "google" preferences, and closes; new intents go straight to the
 * base Activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OAuthMain extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.ixnelio.android.mobilebiz.trial.stubs.GoogleSignIn.signIn(this);
		finish();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
