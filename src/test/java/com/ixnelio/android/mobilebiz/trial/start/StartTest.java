/*
 * Checks that the launcher entry is MainActivity and what that activity does on start. When the
 * company record exists, MainActivity shows the unlicensed-message dialog and starts no further
 * activity. Pressing the dialog's negative button makes the activity finish.
 */
package com.ixnelio.android.mobilebiz.trial.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherRunsTheLicenceCheckAndTheRefusalStopsTheStart() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// A positive company id shows that the application created its company record before any
		// activity ran.
		assertTrue(app.getDataStore().getCompanySettings().getCompanyId() > 0);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(refusal.isShowing());
		assertEquals(app.getString(R.string.unlicensed_message), shadowOf(refusal).getMessage().toString());
		// nothing behind the check was started
		assertNull(shadowOf(main).getNextStartedActivity());

		refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog button clicks reach their listener through a message on the main looper.
		// Idling the looper runs that message, so finish has taken effect before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
