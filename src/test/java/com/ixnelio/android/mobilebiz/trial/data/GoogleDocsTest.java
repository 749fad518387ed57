/*
 * Checks that the Google Docs settings screen shows its login block or logout block depending on
 * the "google" shared preferences. The screen is signed in only once an OAuth token and secret are
 * stored there, and an unrelated key does not count. The state is re-read when the screen resumes,
 * when a new instance opens, and straight away after Disconnect.
 */
package com.ixnelio.android.mobilebiz.trial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.GoogleDocsSettings;
import com.ixnelio.android.mobilebiz.trial.ui.OAuthMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Connect hands off to the sign-in (OAuthMain, through its stand-in), whose token turns the screen to signed in; Disconnect signs out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDocsTest {

	@Test
	public void connectSignsInAndDisconnectSignsOut() {
		// With empty preferences, the screen opens signed out.
		ActivityController<GoogleDocsSettings> controller = Robolectric.buildActivity(GoogleDocsSettings.class).setup();
		GoogleDocsSettings screen = controller.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_login_block).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.google_logout_block).getVisibility());
		// another key of the google preferences is no sign-in
		screen.getSharedPreferences("google", Context.MODE_PRIVATE).edit().putString("account", "someone").commit();
		controller.pause().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_login_block).getVisibility());
		screen.getSharedPreferences("google", Context.MODE_PRIVATE).edit().remove("account").commit();

		screen.findViewById(R.id.google_connect_btn).performClick();
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(OAuthMain.class.getName(), signIn.getComponent().getClassName());
		// The settings screen is paused and stopped while sign-in runs, as it would be when
		// another activity covers it.
		controller.pause().stop();
		// The sign-in activity stores a token and secret under google and finishes during setup.
		assertTrue(Robolectric.buildActivity(OAuthMain.class, signIn).setup().get().isFinishing());
		SharedPreferences google = screen.getSharedPreferences("google", Context.MODE_PRIVATE);
		assertFalse(google.getString("oauth_token", "").isEmpty());
		assertFalse(google.getString("oauth_token_secret", "").isEmpty());
		// Restarting and resuming makes the screen re-read preferences and switch blocks.
		controller.restart().start().resume();
		assertEquals(View.GONE, screen.findViewById(R.id.google_login_block).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_logout_block).getVisibility());

		// opened again while connected, the screen offers Disconnect
		GoogleDocsSettings reopened = Robolectric.buildActivity(GoogleDocsSettings.class).setup().get();
		assertEquals(View.GONE, reopened.findViewById(R.id.google_login_block).getVisibility());
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.google_logout_block).getVisibility());

		screen.findViewById(R.id.google_disconnect_btn).performClick();
		// Disconnect removes every key of the google preferences and switches the blocks back
		// immediately, without waiting for a resume.
		assertEquals(0, google.getAll().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.google_login_block).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.google_logout_block).getVisibility());
	}
}
