/*
 * Tests the data-management hub, where each text passed to onChoice opens a confirmation dialog or
 * another screen. Results are checked through Robolectric's recorded intents, dialogs and toasts
 * and through row counts in the application's ReportDatabase2. The tests cover backup with email,
 * clearing data, and the titles of the screens the hub opens. addCustomer and count are
 * package-level helpers that CsvTest reuses to create contacts and wait on row counts.
 */
package com.ixnelio.android.mobilebiz.trial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.DashboardTest;
import com.ixnelio.android.mobilebiz.trial.ui.ManageDataActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ManageDataTest {
	private Application app;
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Inserts a customer with the given name and a fixed email and returns the id from addContact,
	 * which callers use to update or link the row.
	 */
	static long addCustomer(ReportDatabase2 store, String name) {
		ContentValues values = new ContentValues();
		values.put("entityid", name);
		values.put("iscustomer", 1);
		values.put("email", "jane@example.com");
		return store.addContact(values);
	}

	static int count(ReportDatabase2 store, String table) {
		// The table name is concatenated into the SQL, so callers pass fixed table names.
		Cursor c = store.getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void backUpAndEmailFromTheHub() throws Exception {
		// The company email becomes the recipient of the backup mail.
		store.getCompanySettings().saveSetting("co_email", "owner@example.com");
		ManageDataActivity hub = Robolectric.buildActivity(ManageDataActivity.class).setup().get();
		// Back up now first asks for confirmation, accepted with the positive button.
		hub.onChoice("Back up now");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ManageDataActivity screen = hub;
		// The wait ends once the hub has started an activity, which happens after the backup is
		// written.
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		assertEquals("Backup saved to sdcard.", ShadowToast.getTextOfLatestToast());
		// The started intent is a chooser that wraps the ACTION_SEND mail in EXTRA_INTENT.
		Intent chooser = shadowOf(hub).getNextStartedActivity();
		Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("owner@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The attachment URI must contain the backup file name prefix.
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("mobilebiz-backup-V"));
	}

	@Test
	public void clearAllDataKeepsTheCompany() {
		addCustomer(store, "Jane Roe");
		ManageDataActivity hub = Robolectric.buildActivity(ManageDataActivity.class).setup().get();
		hub.onChoice("Clear all data");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation names the company, Company 1 in a fresh store.
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("All records of Company 1 (customers"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the deletion and its toast, which are posted there, before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count(store, "entity"));
		// Only the one customer is deleted and the company row stays, hence the toast says 1
		// records deleted.
		assertEquals(1, count(store, "company"));
		assertEquals("1 records deleted.", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the screen that the given one opened last. */
	private static android.app.Activity open(android.app.Activity from) throws Exception {
		// Builds whichever activity the hub's last started intent names, loading its class by
		// name.
		Intent next = shadowOf(from).getNextStartedActivity();
		return (android.app.Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(android.app.Activity.class), next).setup().get();
	}

	@Test
	public void theHubsScreensSayWhatTheyAre() throws Exception {
		ManageDataActivity hub = Robolectric.buildActivity(ManageDataActivity.class).setup().get();
		// Each of these choices must open a screen whose title is the choice text.
		String[] choices = { "Copy data from the free edition", "Switch database file", "Google Docs" };
		for (String choice : choices) {
			hub.onChoice(choice);
			assertEquals(choice, open(hub).getTitle().toString());
		}
		hub.onChoice("QuickBooks");
		com.ixnelio.android.mobilebiz.trial.ui.MBQBH quickBooks = (com.ixnelio.android.mobilebiz.trial.ui.MBQBH) open(hub);
		// Item 1 of the IIF home list opens the export screen.
		shadowOf(quickBooks.getListView()).performItemClick(1);
		assertEquals("Export sales to QuickBooks (IIF)", open(quickBooks).getTitle().toString());
		hub.onChoice("Restore from a backup");
		// The restore screen is identified by its Choose a backup button, not by its title.
		assertEquals("Choose a backup", DashboardTest.button(open(hub).getWindow().getDecorView(), "Choose a backup").getText().toString());
	}
}
