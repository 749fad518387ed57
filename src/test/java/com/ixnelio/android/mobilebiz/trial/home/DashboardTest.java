/*
 * Tests the home dashboard end to end on the shared store and default preferences. It covers the
 * group list, the screens its buttons and rows start, recent records, a saved report counted and
 * opened from home, the lock flow, reminder counts and the shortcut bar. Most tests first mark
 * first steps done, because the dashboard otherwise finishes at once and starts the first steps
 * screen. The contact and sale helpers write rows straight into the database, so test data needs
 * no screens. button and groupTitles read views by their text, and AboutTest reuses button.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.CompaniesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReportSalesRegister;
import com.ixnelio.android.mobilebiz.trial.ui.ReportSaveAsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.RemindersActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SaveRequest;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private MyApplication app;
	private CompanySettings company;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		company = app.getDataStore().getCompanySettings();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Takes the first view in the tree whose text contains the given text, which findViewsWithText
	 * matches regardless of case. With no match the list is empty and get(0) throws, and a first
	 * match that is not a Button throws on the cast.
	 */
	public static Button button(View root, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	/**
	 * Inflates each group header fresh, with no view to reuse, and joins their text1 labels, each
	 * followed by a semicolon. For groups A and B the result is "A;B;", so a search with
	 * semicolons on both sides matches only a whole title.
	 */
	private static String groupTitles(ExpandableListAdapter adapter) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View view = adapter.getGroupView(i, false, null, null);
			titles.append(((android.widget.TextView) view.findViewById(R.id.text1)).getText()).append(';');
		}
		return titles.toString();
	}

	@Test
	public void opensWithSectionsAndLinksOpenTheirScreens() {
		company.saveSetting("co_firststeps", "true");
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertFalse(home.isFinishing());
		ExpandableListView list = home.getExpandableListView();
		String titles = groupTitles(list.getExpandableListAdapter());
		// Reminders carries its count in its title after two spaces, zero on an empty store; the
		// list must start with Shortcuts and end with Recent Records.
		assertTrue(titles, titles.startsWith("Shortcuts;Reminders  (0);") && titles.endsWith("Recent Records;"));

		button(home.getWindow().getDecorView(), "List Customers").performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity", next.getComponent().getClassName());
		// The customers link starts the contacts screen with type 2.
		assertEquals(2, next.getIntExtra("type", 0));

		button(home.getWindow().getDecorView(), "Settings").performClick();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.PreferencesActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The company, still unnamed, has one name on home and in Companies
		assertEquals("Company 1", home.getActionBar().getSubtitle().toString());
		button(home.getWindow().getDecorView(), "Companies").performClick();
		CompaniesActivity companies = Robolectric.buildActivity(CompaniesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		android.widget.ListView rows = companies.getListView();
		// A ListView with headers wraps its adapter, so positions count the headers first; asking
		// for the header count gives the first company row.
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("Company 1", ((android.widget.TextView) first.findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void newCompanyGoesToFirstSteps() {
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Without the first-steps setting, building the dashboard finishes it and starts the first
		// steps screen in its place.
		assertTrue(home.isFinishing());
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.FirstSteps",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recentRecordOpensTheRecord() {
		company.saveSetting("co_firststeps", "true");
		// The recent item stores the record id as the string 42; the dashboard must turn it back
		// into the long 42 when it opens the record.
		AppUtils.addRecentItem(prefs, new SaveRequest("invoice", "42", "INV-0042", new Date()), company.getCompanyId());
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ExpandableListView list = home.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Recent Records is the last group, so its index is the group count minus one.
		int recent = adapter.getGroupCount() - 1;
		assertEquals(1, adapter.getChildrenCount(recent));
		View row = adapter.getChildView(recent, 0, false, null, list);
		assertEquals("INV-0042", ((android.widget.TextView) row.findViewById(R.id.text1)).getText().toString());
		String kind = ((android.widget.TextView) row.findViewById(R.id.text2)).getText().toString();
		assertTrue(kind, kind.startsWith("Invoice  "));

		// The recent row is opened through onChildClick directly, with the row's group and child
		// positions, rather than through a view click.
		home.onChildClick(list, row, recent, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity", next.getComponent().getClassName());
		assertEquals(42L, next.getLongExtra("transaction", 0));
	}

	@Test
	public void savedReportOnHomeCountsItsOwnRowsAndOpensItsGrid() {
		company.saveSetting("co_firststeps", "true");
		android.database.sqlite.SQLiteDatabase db = app.getDataStore().getWritableDatabase();
		// The first customer gets two invoices and the second customer one, all for the same
		// amount, so only the customer and the date tell them apart.
		long annika = contact(db, "Annika");
		long bob = contact(db, "Bob");
		long now = System.currentTimeMillis();
		sale(db, annika, "INV-1", now);
		// 400L keeps the product in long arithmetic: 400 × 24 × 3600 × 1000 is 34,560,000,000 ms,
		// far past the int limit. Since 400 days is longer than any year, this sale always falls
		// before the start of the current year.
		sale(db, annika, "INV-2", now - 400L * 24 * 3600 * 1000); // last year
		sale(db, bob, "INV-3", now);
		long register = app.getDataStore().getReportIdByType(company.getId(), 1);
		// The saved report is a child of the register found by report type 1, with criteria for
		// the first customer and the ytd date value; only INV-1 passes both filters.
		ReportSaveAsActivity saveAs = Robolectric.buildActivity(ReportSaveAsActivity.class, new Intent().putExtra("action", 1)
				.putExtra("parent", register).putExtra("criteria", "{\"customer\":[\"" + annika + "\"],\"trandate\":[\"ytd\"]}")).setup().get();
		((EditText) saveAs.findViewById(R.id.title)).setText("Annika this year");
		((CheckBox) saveAs.findViewById(R.id.show_in_dashboard)).setChecked(true);
		saveAs.findViewById(R.id.btn_save).performClick();
		// The save-as screen returns the new report's id as the long extra newid.
		long saved = shadowOf(saveAs).getResultIntent().getLongExtra("newid", 0);
		ReportSalesRegister grid = Robolectric.buildActivity(ReportSalesRegister.class, new Intent().putExtra("id", saved)).setup().get();
		grid.onOptionsItemSelected(new RoboMenuItem(11)); // show the number of results on the dashboard

		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ExpandableListView list = home.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertTrue(groupTitles(adapter).contains(";Saved Reports;"));
		// Group 2 is Saved Reports, and child 1 is read, so the new report is expected to be
		// listed second there. Its count must be 1: INV-2 fails the date filter and INV-3 fails
		// the customer filter.
		View row = adapter.getChildView(2, 1, false, null, list);
		assertEquals("Annika this year", ((android.widget.TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.text2)).getText().toString());

		// Clicking the row must start the register grid for the saved report.
		home.onChildClick(list, row, 2, 1, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ReportSalesRegister.class.getName(), next.getComponent().getClassName());
		// the grid loads in an AsyncTask: run it at once, so that idle() finds the page
		BackupTest.runTasksAtOnce();
		ReportSalesRegister opened = Robolectric.buildActivity(ReportSalesRegister.class, next).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LinearLayout parent = (LinearLayout) opened.findViewById(R.id.report_grid_parent);
		// The grid's WebView is the first child of its parent layout; the page is read from the
		// last loadDataWithBaseURL call and must list INV-1 alone.
		String page = shadowOf((WebView) parent.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("INV-1") && !page.contains("INV-2") && !page.contains("INV-3"));
	}

	/**
	 * Inserts a customer row for the current company and returns its row id; insertOrThrow throws
	 * on a failed insert instead of returning -1.
	 */
	private long contact(android.database.sqlite.SQLiteDatabase db, String name) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("companyid", company.getCompanyId());
		values.put("entityid", name);
		values.put("iscustomer", 1);
		return db.insertOrThrow("entity", null, values);
	}

	/**
	 * Inserts an invoice for the given customer, with the given number, a date in epoch
	 * milliseconds and a fixed amount of 10.0.
	 */
	private void sale(android.database.sqlite.SQLiteDatabase db, long customer, String number, long date) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("companyid", company.getCompanyId());
		values.put("trantype", "invoice");
		values.put("tranid", number);
		values.put("entity", customer);
		values.put("trandate", date);
		values.put("tranamount", 10.0);
		db.insertOrThrow("transactions", null, values);
	}

	@Test
	public void lockNeedsAnEmailThenLocksWithAPin() {
		company.saveSetting("co_firststeps", "true");
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		button(home.getWindow().getDecorView(), "Lock").performClick();
		// With no email set, the Lock button shows a dialog and leaves lock_home unset.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(prefs.getBoolean("lock_home", false));

		prefs.edit().putString("dev_email", "owner@example.com").putString("lock_pin", "stored").commit();
		button(home.getWindow().getDecorView(), "Lock").performClick();
		// With an email and a PIN stored, Lock sets lock_home, starts the lock screen in mode 1
		// and finishes the dashboard.
		assertTrue(prefs.getBoolean("lock_home", true));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.LockHome", next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("mode", 0));
		assertTrue(home.isFinishing());
	}

	@Test
	public void remindersCountOpenInvoicesDueInTheRange() {
		company.saveSetting("co_firststeps", "true");
		// One ContentValues is reused, and each later put replaces only the field it names; so
		// INV-7 keeps the first invoice's due date, and INV-8 keeps INV-7's amount of 100.
		android.content.ContentValues invoice = new android.content.ContentValues();
		invoice.put("companyid", company.getCompanyId());
		invoice.put("trantype", "invoice");
		invoice.put("tranid", "INV-6"); // no lines: nothing to pay
		invoice.put("tranduedate", System.currentTimeMillis());
		app.getDataStore().getWritableDatabase().insertOrThrow("transactions", null, invoice);
		invoice.put("tranid", "INV-7");
		invoice.put("tranamount", 100);
		app.getDataStore().getWritableDatabase().insertOrThrow("transactions", null, invoice);
		invoice.put("tranid", "INV-8");
		// 90L keeps the arithmetic in long: 90 × 86,400,000 is 7,776,000,000 ms, over the int
		// limit.
		invoice.put("tranduedate", System.currentTimeMillis() - 90L * 24 * 3600 * 1000);
		app.getDataStore().getWritableDatabase().insertOrThrow("transactions", null, invoice);

		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ExpandableListView list = home.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Of the three invoices only INV-7 counts: INV-6 has no amount, and INV-8 is due outside
		// the range, so the title shows (1).
		assertTrue(groupTitles(adapter).contains("Reminders  (1);"));
		// Child 2 of the reminders group is the row read as unpaid, and its count sits in text2.
		View unpaid = adapter.getChildView(1, 2, false, null, list);
		assertEquals("1", ((android.widget.TextView) unpaid.findViewById(R.id.text2)).getText().toString());

		home.onChildClick(list, unpaid, 1, 2, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.RemindersActivity", next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("type", 0));
		// The row opens the reminders screen with type 3 and the range w+0, and that screen must
		// list only INV-7.
		assertEquals("w+0", next.getStringExtra("range"));
		RemindersActivity reminders = Robolectric.buildActivity(RemindersActivity.class, next).setup().get();
		assertEquals(1, reminders.getListAdapter().getCount());
		android.database.Cursor row = (android.database.Cursor) reminders.getListAdapter().getItem(0);
		assertEquals("INV-7", row.getString(row.getColumnIndex("tranid")));
	}

	@Test
	public void shortcutsTickedInMoreShortcutsOpenTheirLists() {
		company.saveSetting("co_firststeps", "true");
		DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The lookup starts at the activity's root, so it finds the first shortcut_items view in
		// the hierarchy; clicking it opens the products list.
		home.findViewById(R.id.shortcut_items).performClick();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, home.findViewById(R.id.shortcut_quotes).getVisibility());

		// More shortcuts, from the Shortcuts group's icon: tick Quotes
		ExpandableListView list = home.getExpandableListView();
		list.expandGroup(0);
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		// img1 on the Shortcuts group header opens the more-shortcuts dialog; after the positive
		// button, the looper is idled so that posted work finishes before the next click.
		group.findViewById(R.id.img1).performClick();
		android.app.AlertDialog more = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(more).clickOnItem(0);
		more.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		home.findViewById(R.id.shortcut_quotes).performClick();
		Intent quotes = shadowOf(home).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesActivity", quotes.getComponent().getClassName());
		assertEquals("estimate", quotes.getStringExtra("transactiontype"));

		// The Shortcuts row of the list shows the same buttons, with words
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// Child 0 of group 0 is a separate row with its own shortcut buttons; Orders stays hidden
		// there, while Quotes, now ticked, shows with its label.
		Button orders = (Button) row.findViewById(R.id.shortcut_orders);
		assertEquals(View.GONE, orders.getVisibility());
		Button quotesInRow = (Button) row.findViewById(R.id.shortcut_quotes);
		assertEquals("Quotes", quotesInRow.getText().toString());
		quotesInRow.performClick();
		assertEquals("estimate", shadowOf(home).getNextStartedActivity().getStringExtra("transactiontype"));
		// The Setup button in that row must open a dialog.
		button(row, "Setup").performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
