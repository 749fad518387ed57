/*
 * Each test starts from a home screen built in setUp, presses one entry such as a menu item, list
 * row or tab, and checks by class name, and sometimes by extras, the screen that entry starts.
 * next pops the newest started intent and checks it names a class under the ui package; though
 * read through home's shadow, it also sees intents started by the other screens, since Robolectric
 * keeps one record for the whole app. Every press must therefore be followed by its next before
 * the next press. open builds a screen and runs the main looper; pressMenu, pressRow and tab act
 * on menus, lists and tab hosts as a user would.
 */
package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ManageDataActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ProductViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportsHomeActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The screens reached only through the entries joined for them: the home menu, Manage Data's rows,
 * Settings' list, the contact and item view tabs, a purchase order's Edit menu and the reports'
 * chart menu each start their screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEntriesTest {
	/**
	 * Prefix of every screen class the tests expect; report screens add "reports." after it.
	 */
	private static final String UI = "com.ixnelio.android.mobilebiz.trial.ui.";

	private ReportDatabase2 store;
	private DashboardActivity home;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		// Marking the first steps done keeps the home screen from closing and sending the user to
		// the first-run steps.
		store.getCompanySettings().saveSetting("co_firststeps", "true");
		home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	private Intent next(String screen) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The screen name is the failure message, so a missing start says which screen was
		// expected.
		assertNotNull(screen, intent);
		assertEquals(UI + screen, intent.getComponent().getClassName());
		return intent;
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Idles the main looper so work the new screen posted while starting has run before it is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void pressMenu(Activity activity, Menu menu, int id, String title) {
		MenuItem item = menu.findItem(id);
		// The title is checked too, so an id that now belongs to another entry is caught.
		assertNotNull(title, item);
		assertEquals(title, item.getTitle().toString());
		// Sent as an options-panel selection, the route the framework takes when a menu item is
		// tapped.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Presses the row of the list whose text is the label. */
	private static void pressRow(ListView list, String label) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			// Settings rows are Preference objects and are matched by title; other lists are
			// matched by their item's string form.
			String text = row instanceof Preference ? String.valueOf(((Preference) row).getTitle()) : String.valueOf(row);
			if (label.equals(text)) {
				// The row's own view, position and id are passed, as a real tap would give them.
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				return;
			}
		}
		// A missing label fails the test by name rather than clicking nothing.
		throw new AssertionError("no row " + label);
	}

	private static Intent tab(TabHost tabs, String tag) {
		tabs.setCurrentTabByTag(tag);
		assertEquals(tag, tabs.getCurrentTabTag());
		// The tab's content intent is read as given, without starting its screen.
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
	}

	@Test
	public void homeMenuOpensScanningAboutAndOtherApps() {
		Menu options = new RoboMenu(home);
		// RoboMenu collects the items the home screen adds, so they can be found by id.
		home.onCreateOptionsMenu(options);
		pressMenu(home, options, R.id.menu_scanbarcodes, "Scan barcodes");
		next("ScanBarcodeActivity");
		pressMenu(home, options, R.id.menu_about, "About");
		next("InfoActivity");
		pressMenu(home, options, R.id.menu_otherapps, "Other apps");
		next("OtherAppsActivity");
	}

	@Test
	public void manageDataOpensBackupsByDateDatabaseSwitchAndGoogleDocs() {
		home.onManageDataClick(null);
		ManageDataActivity hub = open(ManageDataActivity.class, next("ManageDataActivity"));
		ListView rows = (ListView) hub.findViewById(R.id.list);
		pressRow(rows, "Backups by date");
		next("SnapshotsActivity");
		pressRow(rows, "Google Docs");
		next("GoogleDocsSettings");
		pressRow(rows, "Switch database file");
		next("ChangeDbActivity");
	}

	@Test
	public void settingsListOpensCompanyAndPrintingScreens() {
		home.onSettingsClick(null);
		PreferencesActivity settings = open(PreferencesActivity.class, next("PreferencesActivity"));
		String[][] entries = { { "Currency and dates", "CompanyCurrencyDatesActivity" }, { "PayPal Settings", "CompanyPayPal" },
				{ "Sale columns", "PreferencesSubSaleColumns" }, { "Sale totals", "PreferencesSubSaleTotals" },
				{ "Extra grid", "PreferencesSubAdditionalBlocksColumns" }, { "Labels and dates", "PreferencesSubPrintLabels" },
				{ "Sale labels", "PreferencesSubPrintLabelsSales" }, { "Payment labels", "PreferencesSubPrintLabelsPayments" },
				{ "PDF page options", "PreferencesSubDocumentPageOptions" }, { "File names", "PreferencesSubDocumentFilenames" } };
		for (String[] entry : entries) {
			pressRow(settings.getListView(), entry[0]);
			// Each press is checked before the next, since next takes only the newest started
			// intent.
			next(entry[1]);
		}
	}

	@Test
	public void contactAndItemViewsHaveTasksAndVendorsTabs() {
		ContentValues customer = new ContentValues();
		customer.put("entityid", "Acme Corp");
		customer.put("iscustomer", 1);
		long customerId = store.addContact(customer);
		ContactViewActivity contact = open(ContactViewActivity.class, new Intent().putExtra("contact", customerId).putExtra("type", 2));
		Intent tasks = tab(contact.getTabHost(), "tasks");
		assertEquals(UI + "TasksActivity", tasks.getComponent().getClassName());
		// The tasks tab must carry the contact's id as customer.
		assertEquals(customerId, tasks.getLongExtra("customer", 0));

		ContentValues item = new ContentValues();
		item.put("itemid", "Lamp");
		// insertItem returns the new item's id, which the vendors tab must pass as recordid.
		long itemId = store.insertItem(item);
		ProductViewActivity view = open(ProductViewActivity.class, new Intent().putExtra("item", itemId));
		Intent vendors = tab(view.getTabHost(), "vendors");
		assertEquals(UI + "ProductVendorsActivity", vendors.getComponent().getClassName());
		assertEquals(itemId, vendors.getLongExtra("recordid", 0));
	}

	@Test
	public void purchaseOrderEditMenuOpensTheReceiptForm() {
		long companyId = store.getCompanySettings().getCompanyId();
		// The company's default statuses are made first; a purchase-order status named Ordered is
		// then added and its id set on the order.
		store.ensureStatuses(companyId);
		ContentValues status = new ContentValues();
		status.put("companyid", companyId);
		status.put("category", "purchaseorder");
		status.put("name", "Ordered");
		status.put("type", 21);
		long ordered = store.getWritableDatabase().insert("status", null, status);
		ContentValues header = new ContentValues();
		header.put("trantype", "purchaseorder");
		header.put("transtatus", ordered);
		long po = store.insertTransaction(header, false);

		// The new order's id opens the view and must come back on the receipt form's intent.
		SalesViewActivity view = open(SalesViewActivity.class, new Intent().putExtra("transaction", po));
		// The Edit submenu needs a menu whose submenus have items (RoboMenu's have none).
		Menu options = new android.support.v7.view.menu.MenuBuilder(view);
		view.onCreateOptionsMenu(options);
		// Item 43 has no resource id name, so it is found by number and checked by title.
		pressMenu(view, options, 43, "Receive items");
		Intent form = next("ItemReceiptEditActivity");
		// The receipt form is opened with action 1 and the order's id as purchaseorder.
		assertEquals(1, form.getIntExtra("action", 0));
		assertEquals(po, form.getLongExtra("purchaseorder", 0));
	}

	@Test
	public void reportsChartMenuOpensTheSalesCharts() {
		home.onReportsClick(null);
		ReportsHomeActivity reports = open(ReportsHomeActivity.class, next("reports.ReportsHomeActivity"));
		Menu options = new RoboMenu(reports);
		// onCreatePanelMenu with the options-panel feature fills the menu the way the framework
		// does for this screen.
		reports.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		pressMenu(reports, options, R.id.menu_chart_sales, "Sales charts");
		// opened as the full view, where a tap opens the sales journal rather than another chart screen
		assertTrue(next("reports.ReportSalesGraphActivity").getBooleanExtra("fullview", false));
	}
}
