/*
 * Tests the company screens against the app's single data store. They cover the address form and
 * its required name, the locale and date-format choices and how dates then display, adding,
 * listing, editing and deleting tax codes, and the company tax setting. They also cover adding a
 * second company, switching to it and copying lists, customers and items into it. Each test builds
 * activities with Robolectric, acts on their views and dialogs, and reads the results back through
 * CompanySettings, ReportDatabase2 or raw SQL. Work that finishes later is awaited by idling the
 * main looper with short sleeps in between.
 */
package com.ixnelio.android.mobilebiz.trial.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.items.ProductsTest;
import com.ixnelio.android.mobilebiz.trial.ui.CompaniesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyAddressActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyCurrencyDatesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyTax;
import com.ixnelio.android.mobilebiz.trial.ui.TaxCodeEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TaxCodesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
	private ReportDatabase2 store;
	/**
	 * Settings of the company that is current at setUp; the test that switches company fetches the
	 * new settings from store instead.
	 */
	private CompanySettings company;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Runs everything queued on the main looper, such as results posted when background work ends.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** CompanyAddTask works on a background thread and closes the form when done. */
	private static void waitUntilFinishing(Activity activity) {
		// Gives up after 200 rounds of 10 ms, about two seconds, without failing, so the caller's
		// asserts report whatever did not happen.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early instead of being thrown on.
				return;
			}
		}
	}

	/**
	 * Saves a tax code through TaxCodeEditActivity and returns the row id the screen puts in its
	 * result intent under 'id', or 0 if that extra is absent.
	 */
	private long addTaxCode(String name, String rate) {
		TaxCodeEditActivity edit = Robolectric.buildActivity(TaxCodeEditActivity.class).setup().get();
		type(edit, R.id.taxcode_name, name);
		type(edit, R.id.taxcode_rate, rate);
		edit.onSaveClick(null);
		return shadowOf(edit).getResultIntent().getLongExtra("id", 0);
	}

	@Test
	public void companyDetailsAreSavedAndAnEmptyNameIsRefused() {
		CompanyAddressActivity form = Robolectric.buildActivity(CompanyAddressActivity.class).setup().get();
		// An empty name must be refused with a toast and must leave the form open.
		type(form, R.id.co_name, "");
		form.findViewById(R.id.savebtn).performClick();
		assertEquals("Company name is required", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		type(form, R.id.co_name, "Acme Supplies");
		type(form, R.id.co_address, "1 Main Street");
		type(form, R.id.co_email, "sales@acme.test");
		form.findViewById(R.id.savebtn).performClick();
		assertTrue(form.isFinishing());
		assertEquals("Acme Supplies", company.getCompanyName());
		assertEquals("1 Main Street", company.getAddress());

		// A fresh form shows the saved email, so the value was stored and not just held by the
		// first form.
		CompanyAddressActivity again = Robolectric.buildActivity(CompanyAddressActivity.class).setup().get();
		assertEquals("sales@acme.test", ((EditText) again.findViewById(R.id.co_email)).getText().toString());
	}

	@Test
	public void localeChoiceSetsCurrencyAndDateFormats() {
		CompanyCurrencyDatesActivity screen = Robolectric.buildActivity(CompanyCurrencyDatesActivity.class).setup().get();
		screen.findViewById(R.id.co_locale_btn).performClick(); // the locale shown is the button
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Stays -1 until 'Germany DE' is found in the dialog's list.
		int germany = -1;
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			if ("Germany DE".equals(dialog.getListView().getItemAtPosition(i))) {
				germany = i;
			}
		}
		shadowOf(dialog).clickOnItem(germany);
		assertEquals("Germany DE", ((TextView) screen.findViewById(R.id.co_locale_btn)).getText().toString());
		screen.findViewById(R.id.savebtn).performClick();

		// Choosing Germany stores the locale as 'de,DE', the euro sign as currency and dd.MM.yy as
		// the short pattern.
		assertEquals("de,DE", company.getLocale());
		assertEquals("€", company.getCurrency());
		assertEquals("dd.MM.yy", company.getSetting("co_df_short"));

		// Date Long picks the long format; dates then show in it once the display choice is Long date
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		// GregorianCalendar counts months from 0, so 2 is March; this invoice's date is later
		// shown in the chosen formats.
		invoice.put("trandate", new java.util.GregorianCalendar(2026, 2, 7).getTimeInMillis());
		long invoiceId = store.insertTransaction(invoice, false);
		screen = Robolectric.buildActivity(CompanyCurrencyDatesActivity.class).setup().get();
		ProductsTest.button(screen, "Long date format").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // d MMMM yyyy
		ProductsTest.button(screen, "Medium date format").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // dd-MMM-yyyy
		ProductsTest.button(screen, "Short date format").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // yyyy-MM-dd
		// Item 2 of the date display dialog is Long date, which the button then shows.
		screen.findViewById(R.id.co_dateui_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Long date
		assertEquals("Long date", ((TextView) screen.findViewById(R.id.co_dateui_btn)).getText().toString());
		screen.findViewById(R.id.savebtn).performClick();
		assertEquals("d MMMM yyyy", company.getSetting("co_df_long"));
		assertEquals("dd-MMM-yyyy", company.getSetting("co_df_medium"));
		assertEquals("yyyy-MM-dd", company.getSetting("co_df_short"));
		// Opened again, it shows today's date in the saved patterns, which only its buttons change (a typed one crashed every date)
		screen = Robolectric.buildActivity(CompanyCurrencyDatesActivity.class).setup().get();
		// The long-date button shows today formatted with the saved pattern in the German locale,
		// and the text field beside it is disabled.
		assertEquals(new java.text.SimpleDateFormat("d MMMM yyyy", java.util.Locale.GERMANY).format(new java.util.Date()),
				((TextView) screen.findViewById(R.id.co_datelong_btn)).getText().toString());
		assertTrue(!screen.findViewById(R.id.co_datelong).isEnabled());
		// The sales view opens the invoice by its 'transaction' extra and shows its date in the
		// long pattern with the German month name.
		SalesViewActivity view = Robolectric.buildActivity(SalesViewActivity.class, new Intent().putExtra("transaction", invoiceId)).setup().get();
		assertEquals("7 März 2026", ((TextView) view.findViewById(R.id.tran_date)).getText().toString());

		// Switching the display choice to Medium (item 1) makes AppUtils.formatDate use
		// dd-MMM-yyyy, so the invoice day is written with a two-digit day and the German short
		// month name.
		screen = Robolectric.buildActivity(CompanyCurrencyDatesActivity.class).setup().get();
		screen.findViewById(R.id.co_dateui_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Medium date
		screen.findViewById(R.id.savebtn).performClick();
		assertEquals("07-März-2026", AppUtils.formatDate(company, new java.util.GregorianCalendar(2026, 2, 7).getTime()));
	}

	@Test
	public void taxCodesAreAddedListedEditedAndDeleted() {
		long gst = addTaxCode("GST", "5");
		// The toast left by the first addTaxCode confirms that the record was created.
		assertEquals("Record was created.", ShadowToast.getTextOfLatestToast());
		addTaxCode("PST", "7.5");

		TaxCodesActivity list = Robolectric.buildActivity(TaxCodesActivity.class).setup().get();
		// Both codes are listed, and the row at index 0 is GST.
		assertEquals(2, list.getUnwrappedAdapter().getCount());
		Cursor first = (Cursor) list.getUnwrappedAdapter().getItem(0);
		assertEquals("GST", first.getString(first.getColumnIndex("name")));

		TaxCodeEditActivity edit = Robolectric.buildActivity(TaxCodeEditActivity.class,
				new Intent().putExtra("id", gst)).setup().get();
		assertEquals("5", ((EditText) edit.findViewById(R.id.taxcode_rate)).getText().toString());
		type(edit, R.id.taxcode_rate, "6");
		// Saving the edit stores the rate as a number: the typed '6' reads back as 6.0.
		edit.onSaveClick(null);
		Cursor c = store.getTaxCode(gst);
		assertEquals(6.0, c.getDouble(c.getColumnIndex("rate")), 0.001);
		c.close();

		edit = Robolectric.buildActivity(TaxCodeEditActivity.class, new Intent().putExtra("id", gst)).setup().get();
		// Robolectric's showDialog calls only onCreateDialog(int); the screen builds its delete
		// confirmation in onCreateDialog(int, Bundle), so the dialog is made the way Android does.
		AlertDialog confirm = ReflectionHelpers.callInstanceMethod(edit, "onCreateDialog",
				ClassParameter.from(int.class, 1), ClassParameter.from(Bundle.class, null));
		confirm.show();
		// Confirming deletes GST, so only PST remains for the company.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		c = store.getTaxCodes(company);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void companyTaxNeedsItsTaxCodeAndSavesTheChoice() {
		long gst = addTaxCode("GST", "5");
		CompanyTax screen = Robolectric.buildActivity(CompanyTax.class).setup().get();
		// Tax type item 1 needs a Tax 1 code: saving without one is refused with a toast and the
		// stored tax type stays 0.
		screen.onTaxTypeClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		screen.findViewById(R.id.savebtn).performClick();
		assertEquals("Tax 1 is required", ShadowToast.getTextOfLatestToast());
		assertEquals(0, company.getTaxType());

		screen.onTax1Click(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("GST 5%", ((TextView) screen.findViewById(R.id.co_tax1code_btn)).getText().toString());
		screen.findViewById(R.id.savebtn).performClick();
		// Once GST is chosen as Tax 1, item 1 is saved as tax type 2 and Tax 1 holds the GST row
		// id.
		assertEquals(2, company.getTaxType());
		assertEquals(gst, company.getTax1Id());
		// The primary rate reads back with two decimals, so '5' becomes '5.00'.
		assertEquals("5.00", company.getPrimaryTaxRate());
	}

	/**
	 * Runs a query that returns one value, with the company id as its only argument.
	 */
	private String text(String sql, long companyId) {
		return android.database.DatabaseUtils.stringForQuery(store.getReadableDatabase(), sql, new String[] { String.valueOf(companyId) });
	}

	/**
	 * Counts the rows of one table whose companyid equals the given id.
	 */
	private int rows(String table, long companyId) {
		return (int) android.database.DatabaseUtils.queryNumEntries(store.getReadableDatabase(), table, "companyid = ?",
				new String[] { String.valueOf(companyId) });
	}

	/**
	 * The 480x800 qualifier fixes the screen size that the on-screen check for Save relies on.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void companiesAreAddedSwitchedAndKeepTheirOwnData() {
		long gst = addTaxCode("GST", "5");
		long first = company.getId();
		// Each pair is a list table and its name column; a row named 'Copied <table>' is inserted
		// into each for the first company.
		String[][] lists = { { "payterm", "t_name" }, { "paymethod", "name" }, { "pricelevel", "pl_name" },
				{ "category", "name" }, { "status", "name" } };
		for (String[] list : lists) {
			ContentValues row = new ContentValues();
			row.put("companyid", first);
			row.put(list[1], "Copied " + list[0]);
			store.getWritableDatabase().insertOrThrow(list[0], null, row);
		}
		// a customer and an item that use the lists
		store.getWritableDatabase().execSQL("INSERT INTO entity (companyid, entityid, taxcode, custprice, terms) SELECT ?, 'Copied contact', ?,"
				+ " (SELECT _id FROM pricelevel WHERE pl_name = 'Copied pricelevel'), (SELECT _id FROM payterm WHERE t_name = 'Copied payterm')",
				new Object[] { first, gst });
		// The item refers to GST as a string and to the copied category by subselect; the customer
		// above refers to GST, the copied price level and the copied pay term in the same way.
		store.getWritableDatabase().execSQL("INSERT INTO item (companyid, itemid, itemtaxcode, category) SELECT ?, 'Copied item', ?,"
				+ " (SELECT _id FROM category WHERE name = 'Copied category')", new Object[] { first, String.valueOf(gst) });
		// mode 1 opens the form to add a new company instead of editing the current one.
		CompanyAddressActivity form = Robolectric.buildActivity(CompanyAddressActivity.class,
				new Intent().putExtra("mode", 1)).setup().get();
		type(form, R.id.co_name, "Second Shop");
		// The new company's form, with its locale and date rows, scrolls down to Save on a 480x800 screen
		android.widget.ScrollView scroll = (android.widget.ScrollView) form.findViewById(R.id.co_name).getParent().getParent();
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		com.ixnelio.android.mobilebiz.trial.home.LockHomeTest.assertOnScreen(form.findViewById(R.id.savebtn));
		form.findViewById(R.id.savebtn).performClick();
		// Adding the company runs in the background and closes the form when it is done, so the
		// toast is read only after this wait.
		waitUntilFinishing(form);
		assertEquals("Company was added", ShadowToast.getTextOfLatestToast());

		CompaniesActivity companies = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		ListView rows = companies.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		// Clicking row 1 makes Second Shop current, and it starts with no tax codes of its own.
		shadowOf(rows).performItemClick(1);
		CompanySettings second = store.getCompanySettings();
		assertEquals("Second Shop", second.getCompanyName());
		Cursor codes = store.getTaxCodes(second);
		assertEquals(0, codes.getCount());
		codes.close();

		// long-press the first company, Copy into the current company, tick Lists, Copy now
		companies = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
		// The menu info names row 0 with the first company's id, as a long-press on that row would
		// supply.
		final AdapterView.AdapterContextMenuInfo firstRow = new AdapterView.AdapterContextMenuInfo(null, 0, first);
		// Context item id 2 is the copy into the current company.
		companies.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return firstRow;
			}
		});
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Items 1 to 3 of the options dialog are ticked, and the positive button starts the copy.
		shadowOf(options).clickOnItem(1); // Lists
		shadowOf(options).clickOnItem(2); // Customers
		shadowOf(options).clickOnItem(3); // Items
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The copy ends off the click, so the toast is polled for up to 200 rounds of 10 ms.
		for (int i = 0; i < 200 && !"Company was copied".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertEquals("Company was copied", ShadowToast.getTextOfLatestToast());
		codes = store.getTaxCodes(second);
		// GST was copied as well, so the second company now has one tax code.
		assertEquals(1, codes.getCount());
		codes.close();
		for (String[] list : lists) {
			// Each list table holds as many rows for the second company as for the first; the
			// table name is the assertion message.
			assertEquals(list[0], rows(list[0], first), rows(list[0], second.getId()));
		}
		// the copies use the current company's lists
		String to = "|" + second.getId();
		// Each joined value is written as name|companyid, so the copied customer must point at the
		// second company's GST, price level and pay term, not at the first company's rows.
		assertEquals("GST" + to + "|Copied pricelevel" + to + "|Copied payterm" + to, text("SELECT t.name || '|' || t.companyid || '|' || p.pl_name || '|' || p.companyid"
				+ " || '|' || pt.t_name || '|' || pt.companyid FROM entity e JOIN taxcodes t ON t._id = e.taxcode JOIN pricelevel p ON p._id = e.custprice"
				+ " JOIN payterm pt ON pt._id = e.terms WHERE e.companyid = ?", second.getId()));
		assertEquals("Copied category" + to + "|GST" + to, text("SELECT c.name || '|' || c.companyid || '|' || t.name || '|' || t.companyid"
				+ " FROM item i JOIN category c ON c._id = i.category JOIN taxcodes t ON t._id = i.itemtaxcode WHERE i.companyid = ?", second.getId()));
		// Copying leaves the current company's own name unchanged.
		assertEquals("Second Shop", second.getCompanyName());
	}
}
