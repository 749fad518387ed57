/*
 * Tests the PIN lock screen in the three modes given by the "mode" extra: 3 sets a PIN entered
 * twice, 2 asks for the PIN to unlock, and 1 shows the lock screen with an unlock button. Each
 * test drives the on-screen keypad through enter and reads the outcome from shared preferences,
 * the latest dialog title, toasts or the next started activity. Two preference keys are shared
 * with the app: lock_pin holds the stored PIN and lock_home says whether home is locked.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.LockHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockHomeTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The app's default shared preferences, the same store the lock screen writes lock_pin and
		// lock_home to.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes at once, so the e-mail is in place before any screen is built.
		prefs.edit().putString("dev_email", "owner@example.com").commit();
	}

	private static LockHome open(int mode) {
		return Robolectric.buildActivity(LockHome.class, new Intent().putExtra("mode", mode)).setup().get();
	}

	private static void enter(LockHome lock, String pin) {
		for (char digit : pin.toCharArray()) {
			// Each digit presses its keypad button rather than typing into the field, as a user
			// would.
			lock.findViewById(lockKey(digit)).performClick();
		}
		// OK submits whatever the field holds at that moment.
		lock.findViewById(R.id.btn_ok).performClick();
	}

	private static int lockKey(char digit) {
		int[] keys = { R.id.lock_num_0, R.id.lock_num_1, R.id.lock_num_2, R.id.lock_num_3, R.id.lock_num_4,
				R.id.lock_num_5, R.id.lock_num_6, R.id.lock_num_7, R.id.lock_num_8, R.id.lock_num_9 };
		// Worked: '7' - '0' is 7, giving lock_num_7; only the characters 0 to 9 map to a key.
		return keys[digit - '0'];
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as no title, so an older dialog can't pass for a new one.
		return dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : "";
	}

	@Test
	public void setPinTwiceThenUnlockWithIt() {
		LockHome setup = open(3);
		enter(setup, "12");
		// Two digits is under the four-digit minimum, so the PIN is refused.
		assertEquals("PIN should be between 4 to 8 digits", ShadowToast.getTextOfLatestToast());
		((EditText) setup.findViewById(R.id.lock_pass)).setText("");
		enter(setup, "4711");
		// The second entry confirms the first; the PIN is saved only once both match.
		enter(setup, "4711");
		String stored = prefs.getString("lock_pin", "");
		assertTrue(stored.length() > 0);
		// The stored value is not the PIN as typed.
		assertNotEquals("4711", stored);
		assertTrue(setup.isFinishing());

		// Turning lock_home on is what makes mode 2 guard the home screen.
		prefs.edit().putBoolean("lock_home", true).commit();
		LockHome lock = open(2);
		enter(lock, "4711");
		// A correct PIN clears lock_home and goes on to the dashboard.
		assertFalse(prefs.getBoolean("lock_home", true));
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity",
				shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinsThatDoNotMatchAreNotSaved() {
		LockHome setup = open(3);
		enter(setup, "1234");
		enter(setup, "4321");
		assertEquals("PINs do not match", dialogTitle());
		assertEquals("", prefs.getString("lock_pin", ""));
		// The setup screen stays open so the user can try again.
		assertFalse(setup.isFinishing());
	}

	/** The view shows whole inside the screen's window. */
	public static void assertOnScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int bottom = view.getRootView().getHeight();
		// Worked: a 48 px button at y 700 in an 800 px window ends at 748 and passes; at y 760 it
		// would end at 808 and fail. The message gives height, top and window height.
		assertTrue(view.getHeight() + " high at " + at[1] + " of " + bottom, view.getHeight() > 0 && at[1] + view.getHeight() <= bottom);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void wrongPinIsRefused() {
		LockHome setup = open(3);
		enter(setup, "2468");
		enter(setup, "2468");
		prefs.edit().putBoolean("lock_home", true).commit();
		LockHome lock = open(2);
		// The whole pad, with OK and Forgot PIN under it, fits a 480x800 screen
		assertOnScreen(lock.findViewById(R.id.btn_ok));
		assertOnScreen(lock.findViewById(R.id.btn_forgot));
		enter(lock, "1357");
		assertEquals("Invalid PIN", dialogTitle());
		// A wrong PIN keeps the lock on and empties the field for the next try.
		assertTrue(prefs.getBoolean("lock_home", false));
		assertEquals("", ((EditText) lock.findViewById(R.id.lock_pass)).getText().toString());
	}

	@Test
	public void lockScreenShowsCompanyAndOpensThePinPad() {
		LockHome lock = open(1);
		lock.findViewById(R.id.btn_unlock).performClick();
		Intent next = shadowOf(lock).getNextStartedActivity();
		assertEquals(LockHome.class.getName(), next.getComponent().getClassName());
		// The unlock button opens a second lock screen in mode 2, the PIN pad.
		assertEquals(2, next.getIntExtra("mode", 0));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_companyname).getVisibility());
	}
}
