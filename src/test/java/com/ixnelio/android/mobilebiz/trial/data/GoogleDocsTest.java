package com.ixnelio.android.mobilebiz.trial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.GoogleDocsSettings;
import com.ixnelio.android.mobilebiz.trial.ui.OAuthMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sign-in (OAuthMain) is the app's own empty screen: it opens and hands back no token, so the screen stays signed out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDocsTest {

	@Test
	public void connectOpensTheSignInAndATokenShowsTheSignedInBlock() {
		ActivityController<GoogleDocsSettings> controller = Robolectric.buildActivity(GoogleDocsSettings.class).setup();
		GoogleDocsSettings screen = controller.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_login_block).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.google_logout_block).getVisibility());

		screen.findViewById(R.id.google_connect_btn).performClick();
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(OAuthMain.class.getName(), signIn.getComponent().getClassName());
		controller.pause().stop();
		assertFalse(Robolectric.buildActivity(OAuthMain.class, signIn).setup().get().isFinishing());
		controller.restart().start().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_login_block).getVisibility());

		// a token in the "google" preferences, where a sign-in would put it, turns the screen to signed in
		screen.getSharedPreferences("google", Context.MODE_PRIVATE).edit().putString("oauth_token", "t0k").commit();
		controller.pause().stop().restart().start().resume();
		assertEquals(View.GONE, screen.findViewById(R.id.google_login_block).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_logout_block).getVisibility());
	}
}
