/*
 * Tests scanning barcodes into sales. A fake package-manager entry makes the scan action
 * resolvable, and scan() answers each scan request a screen starts by returning a barcode, as a
 * scanner app would. The first test sets the scan home's defaults for customer, sale type and
 * category in shared preferences keyed by company, scans into a list, edits the rows and saves an
 * invoice. The second scans onto an existing invoice's lines after a quantity prompt. Barcode 111
 * matches the Hammer item; 999 matches no item.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.scan.ScannedItem;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ScanBarcodeActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ScanBarcodeActivity__;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * Data store of the test application, used to insert records and to read back the saved sale.
	 */
	private ReportDatabase2 store;
	/**
	 * Company id used both in the records and in the preference keys sb_cust_, sb_type_ and
	 * sb_cat_ that the scan home reads and writes.
	 */
	private long company;
	private long hammer;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings().getCompanyId();
		ContentValues item = new ContentValues();
		item.put("itemid", "Hammer");
		item.put("barcode", "111");
		item.put("retailprice", 9.5);
		// The only item the tests scan successfully; its retail price of 9.5 differs from the 8
		// typed later, which shows the line keeps the typed price.
		hammer = store.insertItem(item);
		installScanner();
	}

	/** A barcode scanner app that answers the scan intent. */
	public static void installScanner() {
		// Registers an activity for the scan action with the shadow package manager, so a lookup
		// of that intent finds a handler; it is static so it can be called without a test
		// instance.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
	}

	@Test
	public void scannedBarcodesFillTheListAndSaveMakesTheSale() {
		ContentValues customer = new ContentValues();
		customer.put("companyid", company);
		customer.put("entityid", "Acme");
		customer.put("iscustomer", 1);
		// The customer row is inserted straight into the entity table with the company id; its id
		// becomes the default customer below.
		long customerId = store.getWritableDatabase().insert("entity", null, customer);
		ScanBarcodeActivity first = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();
		// No default customer is saved yet, so the button shows its placeholder text.
		assertEquals("Default customer ..", ((Button) first.findViewById(R.id.btn_scan_default_customer)).getText().toString());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The default is written before the next scan home is built, and the invoice saved later
		// goes to this customer.
		preferences.edit().putLong("sb_cust_" + company, customerId).commit();
		long tools = store.addCategory(store.getCompanySettings(), 1, "Tools");

		// The scan home keeps the chosen sale type and category.
		ScanBarcodeActivity home = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();
		home.findViewById(R.id.btn_scan_default_type).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the type list is Invoice; choosing it updates the button and stores the
		// lowercase type under sb_type_ plus the company id.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("Invoice", ((Button) home.findViewById(R.id.btn_scan_default_type)).getText().toString());
		assertEquals("invoice", preferences.getString("sb_type_" + company, null));
		home.findViewById(R.id.btn_scan_item_category).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// The category picker's answer carries both id and name; the screen shows the name and
		// stores the id under sb_cat_.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("category", tools).putExtra("categoryname", "Tools"));
		assertEquals("Tools", ((Button) home.findViewById(R.id.btn_scan_item_category)).getText().toString());
		assertEquals(tools, preferences.getLong("sb_cat_" + company, 0));

		home.findViewById(R.id.btn_scan_to_sale).performClick();
		// Scan to sale starts the scanning screen, built here from the started intent; its
		// fragment is looked up by the tag scan.
		ScanBarcodeActivity__ screen = Robolectric.buildActivity(ScanBarcodeActivity__.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("scan");
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
		scan(screen, "111");
		// scan() runs twice after a single menu tap, so after handling a result the screen must
		// start the next scan request itself; if it does not, the second lookup finds no started
		// activity and the test fails.
		scan(screen, "999");

		ListView list = (ListView) fragment.getView().findViewById(R.id.list);
		// The list carries header or footer views, so its adapter wraps the rows; the wrapped
		// adapter holds one ScannedItem per scan, matched or not.
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		ScannedItem found = (ScannedItem) rows.getItem(0);
		assertTrue(found.found);
		assertEquals("Hammer", found.name);
		assertFalse(((ScannedItem) rows.getItem(1)).found);

		// Two more of the hammer, then Save makes the invoice for Acme and opens it.
		// The row's views carry the row position as their id; its buttons read - and +.
		ViewGroup row = (ViewGroup) rows.getView(0, null, list);
		assertEquals("-", ((Button) row.getChildAt(0)).getText().toString());
		assertEquals("+", ((Button) row.getChildAt(1)).getText().toString());
		row.getChildAt(1).performClick();
		row.getChildAt(1).performClick();
		row.getChildAt(1).performClick();
		// The quantity starts at 1 for the single scan; three plus clicks and one minus click give
		// 1 + 3 − 1 = 3.
		row.getChildAt(0).performClick();
		EditText quantity = (EditText) row.getChildAt(5);
		assertEquals("3", quantity.getText().toString());
		// The price and description typed in the row are the line's (Save took the item's own);
		// price and quantity take numbers alone, so a stray letter is not taken
		quantity.setText("");
		ProductFormTest.type(quantity, "3x");
		// The field's input rules drop the letter, so typing 3x leaves 3; the row keeps an edit
		// only when the field loses focus, which is why the focus listener is called directly.
		quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
		EditText price = (EditText) row.getChildAt(4);
		price.setText("");
		ProductFormTest.type(price, "8x");
		price.getOnFocusChangeListener().onFocusChange(price, false);
		EditText description = (EditText) row.getChildAt(2);
		description.setText("Claw hammer");
		description.getOnFocusChangeListener().onFocusChange(description, false);
		// the row view reused for the second row steps that row's quantity
		rows.getView(1, row, list);
		row.getChildAt(1).performClick();
		assertEquals("3", ((ScannedItem) rows.getItem(0)).quantity);
		assertEquals("2", ((ScannedItem) rows.getItem(1)).quantity);
		// Save makes one invoice, finishes, and opens the sale by its id. Only the matched hammer
		// becomes a line, and the amount is 3 × 8 = 24 at the typed price rather than 9.5.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		assertTrue(screen.isFinishing());
		long invoice = shadowOf(screen).getNextStartedActivity().getLongExtra("transaction", 0);
		Cursor c = store.getTransaction(invoice);
		assertTrue(c.moveToFirst());
		assertEquals("invoice", AppUtils.getString(c, "trantype"));
		assertEquals(customerId, AppUtils.getLong(c, "entity"));
		assertEquals(24.0, AppUtils.getDouble(c, "tranamount"), 0.001);
		c.close();
		c = store.getTransactionLines(invoice);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(hammer, AppUtils.getLong(c, "item"));
		assertEquals(3.0, AppUtils.getDouble(c, "quantity"), 0.001);
		assertEquals(8.0, AppUtils.getDouble(c, "rate"), 0.001);
		assertEquals("Claw hammer", AppUtils.getString(c, "memo"));
		c.close();
	}

	@Test
	public void scanningOnAnInvoicesLinesAddsTheItem() {
		// This preference turns on the scan button of the lines screen that is clicked below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("sales_scanitem_btn", true).commit();
		ContentValues header = new ContentValues();
		header.put("trantype", "invoice");
		long invoice = store.insertTransaction(header, false);
		SalesViewLineActivity lines = Robolectric.buildActivity(SalesViewLineActivity.class,
				new Intent().putExtra("transaction", invoice)).setup().get();

		lines.findViewById(R.id.tran_scanlinebtn).performClick();
		// The scan button first asks for a quantity; confirming 2 and idling the looper lets the
		// screen start the scan request that scan() answers.
		AlertDialog quantity = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) quantity.findViewById(R.id.scan_qty)).setText("2");
		quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		scan(lines, "111");

		// Scanning 111 adds one Hammer line with the quantity given in the dialog and reports it
		// in a toast.
		assertEquals("Added Hammer to sale", ShadowToast.getTextOfLatestToast());
		Cursor c = store.getTransactionLines(invoice);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(hammer, AppUtils.getLong(c, "item"));
		assertEquals(2.0, AppUtils.getDouble(c, "quantity"), 0.001);
		c.close();
	}

	private void scan(Activity screen, String code) {
		// Takes the scan request the screen started for a result, checks that it carries the scan
		// action, and answers with RESULT_OK and the code in the SCAN_RESULT extra.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}
}
