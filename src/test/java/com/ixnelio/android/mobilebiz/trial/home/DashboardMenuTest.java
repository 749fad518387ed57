/*
 * Tests the dashboard's options menu and its dialogs against the shared store and default
 * preferences. It covers adding, removing and clearing dashboard reports, resetting to the default
 * report, hiding the system message, forgetting the email and signing out, and two setup dialogs
 * that write preferences. setUp marks first steps done before building the dashboard; without
 * that, the dashboard finishes and opens the first steps screen, as DashboardTest shows. The
 * helpers open a menu item's dialog, press a dialog button and list the dashboard report names.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.Menu;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReport;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReports;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardMenuTest {
	private ReportDatabase2 store;
	private CompanySettings company;
	private SharedPreferences prefs;
	private DashboardActivity home;

	@Before
	public void setUp() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		store = app.getDataStore();
		company = store.getCompanySettings();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		company.saveSetting("co_firststeps", "true");
		home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	/**
	 * Clicks the options item and returns the newest AlertDialog; if the item opens no dialog,
	 * this returns an older one or null.
	 */
	private AlertDialog menu(int id) {
		shadowOf(home).clickMenuItem(id);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Runs the main looper after the click so that any work the button posted is done before the
	 * caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the dashboard report names, each followed by a semicolon; an empty dashboard gives the
	 * empty string, and the single default report gives "Item Profitability Details;".
	 */
	private String titles() {
		ArrayList<SavedReport> reports = SavedReports.listForDashboard(store, company);
		StringBuilder names = new StringBuilder();
		for (SavedReport report : reports) {
			names.append(report.getName()).append(';');
		}
		return names.toString();
	}

	@Test
	public void dashboardOptionsShowClearAndRemoveReports() {
		assertEquals("Item Profitability Details;", titles());
		// Item 2 of the dashboard dialog adds both registers, and the count taken after it is the
		// base for the removal check.
		shadowOf(menu(R.id.menu_dashboard)).clickOnItem(2);
		assertTrue(titles(), titles().contains("Sales Register;") && titles().contains("Payment Register;"));
		int all = SavedReports.listForDashboard(store, company).size();

		String first = SavedReports.listForDashboard(store, company).get(0).getName();
		// Removing item 0 drops the first listed report and nothing else: the count falls by one,
		// and its name followed by the separator is gone.
		shadowOf(menu(R.id.menu_remove_report)).clickOnItem(0);
		assertEquals(all - 1, SavedReports.listForDashboard(store, company).size());
		assertFalse(titles().contains(first + ";"));

		// Cleared while Recent Records, the group below Saved Reports, is open: home stays, its
		// first group open
		home.getExpandableListView().expandGroup(3);
		shadowOf(menu(R.id.menu_dashboard)).clickOnItem(1);
		assertEquals("", titles());
		assertEquals(3, home.getExpandableListView().getExpandableListAdapter().getGroupCount());
		assertTrue(home.getExpandableListView().isGroupExpanded(0));

		// Item 0 leaves the list alone and starts the reports home screen.
		shadowOf(menu(R.id.menu_dashboard)).clickOnItem(0);
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.reports.ReportsHomeActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPutsTheDefaultReportBack() {
		shadowOf(menu(R.id.menu_dashboard)).clickOnItem(1);
		assertEquals("", titles());
		// Neutral on the refresh dialog keeps the empty list; only positive puts the default
		// report back.
		press(menu(R.id.menu_refresh), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", titles());
		press(menu(R.id.menu_refresh), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Item Profitability Details;", titles());
	}

	@Test
	public void systemMessageCanBeHidden() {
		// A RoboMenu is built and run through create and prepare, as the framework would do, so
		// that item visibility can be read.
		Menu options = new RoboMenu(home);
		home.onCreateOptionsMenu(options);
		home.onPrepareOptionsMenu(options);
		assertTrue(options.findItem(R.id.menu_message).isVisible());
		AlertDialog message = menu(R.id.menu_message);
		assertTrue(shadowOf(message).getMessage().toString().contains("PIN lock"));
		press(message, AlertDialog.BUTTON_NEGATIVE);
		// The default here is true, so this passes only if the key was written as false, not
		// merely left unset.
		assertFalse(prefs.getBoolean("system.message", true));
		home.onPrepareOptionsMenu(options);
		assertFalse(options.findItem(R.id.menu_message).isVisible());
	}

	@Test
	public void forgetEmailThenSignOut() {
		prefs.edit().putString("dev_email", "owner@example.com").putString("dropbox_access_token", "t0k").commit();
		AlertDialog account = menu(R.id.menu_account);
		assertEquals("Signed in as owner@example.com", shadowOf(account).getMessage().toString());
		// Neutral forgets the email but must keep the stored access token. The next dialog, which
		// has no email, then signs out through its positive button, clearing the token and the
		// client.
		press(account, AlertDialog.BUTTON_NEUTRAL);
		assertNull(prefs.getString("dev_email", null));
		assertEquals("t0k", prefs.getString("dropbox_access_token", null));

		AlertDialog noEmail = menu(R.id.menu_account);
		assertEquals("No email is set for this device.", shadowOf(noEmail).getMessage().toString());
		press(noEmail, AlertDialog.BUTTON_POSITIVE);
		assertNull(prefs.getString("dropbox_access_token", null));
		assertNull(((MyApplication) home.getApplication()).getDropboxClient());
	}

	@Test
	public void shortcutTogglesAndReminderRangesAreKept() {
		home.showDialog(13);
		AlertDialog shortcuts = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Entries of the shortcut array are pipe-separated. The loop finds the one whose key is
		// lock at either end and keeps the last match, leaving -1 if none matches.
		int lock = -1;
		String[] keys = home.getResources().getStringArray(R.array.dashboard_setup_shortcuts);
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].endsWith("|lock") || keys[i].startsWith("lock|")) {
				lock = i;
			}
		}
		shadowOf(shortcuts).clickOnItem(lock);
		press(shortcuts, AlertDialog.BUTTON_POSITIVE);
		// The saved preference is a JSON-like string in which the lock shortcut must now be true.
		assertTrue(prefs.getString("dashboard_shortcuts", ""), prefs.getString("dashboard_shortcuts", "").contains("\"lock\":true"));

		home.showDialog(8);
		// Picking item 2 in dialog 8 closes the dialog at once and stores w+1 as the first
		// reminder range.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("w+1", prefs.getString("reminder_daterange_1", null));
	}
}
