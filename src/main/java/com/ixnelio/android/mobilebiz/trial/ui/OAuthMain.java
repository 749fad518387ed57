/*
 * Activity with no behavior of its own; creation and new intents go straight to the base Activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OAuthMain extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
