/*
 * Exercises CSV export and import end to end by driving the real export, import and
 * column-matching screens, then running the service each screen started, because Robolectric only
 * records service starts. All tests share the application's ReportDatabase2, fetched in setUp.
 * setUp also reports external storage as mounted. The export helper polls the export directory
 * until a file with the expected name contains a known string. The import helpers write a
 * tab-separated file into the data directory, set data handling and column mappings, run
 * ImportService, and poll until the store or a notification shows the work is done.
 */
package com.ixnelio.android.mobilebiz.trial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.AboutTest;
import com.ixnelio.android.mobilebiz.trial.home.DashboardTest;
import com.ixnelio.android.mobilebiz.trial.services.ExportService;
import com.ixnelio.android.mobilebiz.trial.services.ImportService;
import com.ixnelio.android.mobilebiz.trial.ui.ExportCsvActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ImportCsvActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ImportMapperActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {
	private Application app;
	/**
	 * Store held by MyApplication: tests insert setup rows into it directly and read results back
	 * with raw SQL.
	 */
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
		// Reported as mounted before every test, so code that checks Environment's storage state
		// sees storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the service the screen started, as the system would. */
	private void runStartedService(Class<?> service) {
		// Started services are queued in order: entries are discarded until one targets the
		// requested class, which skips any other service the screen started first.
		Intent started = shadowOf(app).getNextStartedService();
		while (!service.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// buildService needs a concrete class, hence the branch; the recorded intent is delivered
		// once through startCommand (flags 0, start id 1), and callers still poll for the result
		// instead of assuming it is complete.
		if (service == ExportService.class) {
			Robolectric.buildService(ExportService.class, started).create().startCommand(0, 1);
		} else {
			Robolectric.buildService(ImportService.class, started).create().startCommand(0, 1);
		}
	}

	/** Exports the record type from the export screen and returns the lines of the file it writes. */
	private String[] export(String recordType, String fileStart, final String holding) throws Exception {
		ExportCsvActivity screen = Robolectric.buildActivity(ExportCsvActivity.class,
				new Intent(app, ExportCsvActivity.class).putExtra("recordtype", recordType)).setup().get();
		// For customers, the type button must read Customers and the first entry of its chooser
		// dialog is picked, so the chooser is exercised as well as the extra.
		if ("customer".equals(recordType)) {
			android.widget.Button type = (android.widget.Button) screen.findViewById(R.id.export_csv_recordtypebtn);
			assertEquals("Customers", type.getText().toString());
			type.performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		}
		// Pressing export only records a service start; the service runs on the next line.
		screen.onDoExportClick(null);
		runStartedService(ExportService.class);
		final File dir = AppUtils.getExportDirectory(app);
		// Matches names such as customers-240315-142530.csv: the prefix, a hyphen, six date
		// digits, a hyphen and six time digits.
		final String pattern = fileStart + "-\\d{6}-\\d{6}\\.csv"; // yyMMdd-HHmmss
		// Waits until a matching file also contains the expected text, so an empty or partly
		// written file is not read too early.
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				File[] files = dir.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].getName().matches(pattern) && new String(Files.readAllBytes(files[i].toPath()), "UTF-8").contains(holding)) {
						return true;
					}
				}
				return false;
			}
		});
		// If several files match, listFiles order decides which one is returned.
		for (File file : dir.listFiles()) {
			if (file.getName().matches(pattern)) {
				// Lines are split on the platform line separator, so the assertions depend on the
				// exporter writing that separator.
				return new String(Files.readAllBytes(file.toPath()), "UTF-8").split(System.getProperty("line.separator"));
			}
		}
		return null;
	}

	@Test
	public void exportCustomersAndInvoicesWritesTheirRows() throws Exception {
		// A 20 percent tax code named VAT is created and then set on the customer by a direct row
		// update, because addCustomer sets no tax code.
		ContentValues tax = new ContentValues();
		tax.put("name", "VAT");
		tax.put("rate", "20");
		long vat = store.createTaxCode(tax, store.getCompanySettings().getId());
		long jane = ManageDataTest.addCustomer(store, "Roe, Jane");
		ContentValues taxed = new ContentValues();
		taxed.put("taxcode", vat);
		store.getWritableDatabase().update("entity", taxed, "_id = ?", new String[] { String.valueOf(jane) });

		String[] lines = export("customer", "customers", "Roe, Jane");
		// The header begins with a space before ID, and TAXCODE sits at index 6, where the row
		// holds the code's name VAT rather than its id.
		assertTrue(lines[0].startsWith(" ID\tNAME\tISCUSTOMER\tISVENDOR\tISCOMPANY\tISTAXABLE\tTAXCODE\t"));
		String[] cells = lines[1].split("\t");
		assertEquals("Roe, Jane", cells[1]);
		assertEquals("VAT", cells[6]);
		// The email comes from the fixed value that addCustomer stores.
		assertTrue(lines[1].contains("jane@example.com"));

		// an invoice row carries its date as the app shows dates and the name of its status
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoice.put("entity", jane);
		// Calendar months are zero-based, so the MARCH constant is used; 15 March 2024 must be
		// exported month first as 03/15/2024.
		invoice.put("trandate", new java.util.GregorianCalendar(2024, java.util.Calendar.MARCH, 15).getTimeInMillis());
		store.insertTransaction(invoice, false);
		lines = export("invoice", "invoices", "Roe, Jane");
		// The * column between ID and DATE puts DATE at index 2, NAME at 5 and STATUS at 6.
		assertTrue(lines[0].startsWith(" ID\t*\tDATE\tTYPE\tNUMBER\tNAME\tSTATUS\t"));
		cells = lines[1].split("\t");
		assertEquals("03/15/2024", cells[2]);
		assertEquals("Roe, Jane", cells[5]);
		assertEquals("Open", cells[6]);
	}

	/**
	 * Imports the text as customers.csv from the import screen with the data handling choice
	 * (0 add or update, 1 add, 2 update), keyed on the NAME column unless only adding, and waits
	 * until the store holds the count of contacts.
	 */
	private void importCustomers(String text, int handling, final int contacts) throws Exception {
		// The file goes into the app's data directory, the folder the file chooser below picks
		// from.
		File csv = new File(AppUtils.getDataDir(app), "customers.csv");
		FileWriter out = new FileWriter(csv);
		out.write(text);
		out.close();

		// importtype 1 opens the screen on customers and vendors, as the assertion after the
		// button sweep checks.
		ImportCsvActivity screen = Robolectric.buildActivity(ImportCsvActivity.class,
				new Intent(app, ImportCsvActivity.class).putExtra("importtype", 1)).setup().get();
		// Before a file is chosen, every button that can be pressed does what its handler does
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		// Every visible, enabled button is pressed before any file is chosen; the record type must
		// still read Customers and vendors afterwards.
		AboutTest.buttons(screen.getWindow().getDecorView(), buttons);
		for (android.widget.Button button : buttons) {
			if (button.isShown() && button.isEnabled()) {
				button.performClick();
			}
		}
		assertEquals("Customers and vendors", ((android.widget.Button) screen.findViewById(R.id.import_csv_recordtypebtn)).getText().toString());

		// Choose file leads to two dialogs in turn, and the first item of each is picked, so
		// customers.csv must come first in the second list.
		DashboardTest.button(screen.getWindow().getDecorView(), "Choose file").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		screen.findViewById(R.id.import_csv_datahandlingbtn).performClick();
		// The handling argument is used directly as the dialog index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(handling);

		// Add-only needs no key column; the other modes open the mapper for the id column, click
		// the name field and pick the first entry of its dialog.
		if (handling != 1) {
			screen.onMapIDColumnClick(null);
			Intent toMapper = shadowOf(screen).getNextStartedActivityForResult().intent;
			ImportMapperActivity mapper = Robolectric.buildActivity(ImportMapperActivity.class, toMapper).setup().get();
			mapper.findViewById(R.id.mapping_fields_block).findViewWithTag("name").performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			mapper.onDoneClick(null);
			// The mapper's result intent is handed back to the import screen as an OK result, as
			// the platform does when an activity started for a result finishes.
			shadowOf(screen).receiveResult(toMapper, Activity.RESULT_OK, shadowOf(mapper).getResultIntent());
		}

		screen.findViewById(R.id.import_csv_mapbtn).performClick();
		Intent toMapper = shadowOf(screen).getNextStartedActivityForResult().intent;
		ImportMapperActivity mapper = Robolectric.buildActivity(ImportMapperActivity.class, toMapper).setup().get();
		// labels() joins the customer fields offered by the mapper in screen order, each followed
		// by a bar.
		assertEquals("Internal id|Name|Is customer|Is vendor|Is company|Is taxable|Tax code|Email|Phone|Address 1|Address 2|City|State|"
				+ "Country|Zip|Term days|", labels(mapper));
		// Auto-map matches header names to fields; done then puts the mapping into the result
		// intent.
		mapper.onAutoMapClick(null);
		mapper.onDoneClick(null);
		shadowOf(screen).receiveResult(toMapper, Activity.RESULT_OK, shadowOf(mapper).getResultIntent());

		// With file, handling and mapping set, the import button must be enabled before it is
		// pressed.
		assertTrue(screen.findViewById(R.id.btn_doimport).isEnabled());
		screen.findViewById(R.id.btn_doimport).performClick();
		runStartedService(ImportService.class);
		// Completion is judged only by the contact count, so callers pass the total expected
		// afterwards, for example 3 after adding Crane Inc to two existing contacts.
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ManageDataTest.count(store, "entity") == contacts;
			}
		});
	}

	/** The labels over the rows of the column-matching screen. */
	private static String labels(ImportMapperActivity mapper) {
		android.view.ViewGroup block = (android.view.ViewGroup) mapper.findViewById(R.id.mapping_fields_block);
		String labels = "";
		// Non-button children are read as TextView labels and button children are skipped; three
		// labels A, B and C give "A|B|C|".
		for (int i = 0; i < block.getChildCount(); i++) {
			if (!(block.getChildAt(i) instanceof android.widget.Button)) {
				labels += ((android.widget.TextView) block.getChildAt(i)).getText() + "|";
			}
		}
		return labels;
	}

	@Test
	public void importCustomersMappedByColumnNames() throws Exception {
		// Add-only import of two rows, so the wait ends at two contacts.
		importCustomers("NAME\tEMAIL\tCITY\nAcme Ltd\tbuy@acme.test\tLeeds\nBolt Co\tbolt@bolt.test\tYork\n", 1, 2);
		// entityid holds the contact's name.
		Cursor c = store.getReadableDatabase().rawQuery("SELECT email, city FROM entity WHERE entityid = ?", new String[] { "Bolt Co" });
		assertTrue(c.moveToFirst());
		assertEquals("bolt@bolt.test", c.getString(0));
		assertEquals("York", c.getString(1));
		c.close();

		// Add or Update, keyed on the name: Bolt Co is updated (a custom field too), Crane Inc added, both vendors only
		ContentValues field = new ContentValues();
		// Adds a custom field named Level for the customer record type; its id forms the cf key
		// read back below.
		field.put("cf_name", "Level");
		field.put("cf_type", 0);
		field.put("cf_subtype", 3);
		long level = store.insertCustomField(field, "", new java.util.ArrayList<String>(java.util.Arrays.asList("customer")),
				store.getCompanySettings().getCompanyId());
		// Mode 0 with three contacts expected: Bolt Co matches an existing name and is updated,
		// Crane Inc is added; boolean cells are written as T and F.
		importCustomers("NAME\tISCUSTOMER\tISVENDOR\tEMAIL\tLEVEL\nBolt Co\tF\tT\tsales@bolt.test\tGold\n"
				+ "Crane Inc\tF\tT\tcrane@crane.test\tSilver\n", 0, 3);
		c = store.getReadableDatabase().rawQuery("SELECT _id, email, city, iscustomer, isvendor FROM entity WHERE entityid = ?", new String[] { "Bolt Co" });
		assertTrue(c.moveToFirst());
		long bolt = c.getLong(0);
		assertEquals("sales@bolt.test", c.getString(1));
		// CITY is absent from this file, so York from the first import is kept.
		assertEquals("York", c.getString(2));
		assertEquals(0, c.getInt(3));
		assertEquals(1, c.getInt(4));
		c.close();
		// The custom value is read through getFieldValues with the key "cf" plus the field's id,
		// under textvalue.
		assertEquals("Gold", store.getFieldValues("customer", "cf" + level, bolt, 1).getAsString("textvalue"));
		c = store.getReadableDatabase().rawQuery("SELECT email, iscustomer, isvendor FROM entity WHERE entityid = ?", new String[] { "Crane Inc" });
		assertTrue(c.moveToFirst());
		assertEquals("crane@crane.test", c.getString(0));
		assertEquals(0, c.getInt(1));
		assertEquals(1, c.getInt(2));
		c.close();

		// Update changes only what the file's columns hold: the vendor stays a vendor only; a
		// contact added without the column is a customer
		importCustomers("NAME\tPHONE\tLevel\nBolt Co\t555-0100\tPlatinum\n", 2, 3);
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor phone = store.getReadableDatabase().rawQuery("SELECT 1 FROM entity WHERE entityid = ? AND phone = ?", new String[] { "Bolt Co", "555-0100" });
				try {
					return phone.moveToFirst();
				} finally {
					phone.close();
				}
			}
		});
		// a custom column whose header is not in upper case is imported too
		assertEquals("Platinum", store.getFieldValues("customer", "cf" + level, bolt, 1).getAsString("textvalue"));
		// Ordered by name, so the first row is Acme Ltd and the second is Bolt Co.
		c = store.getReadableDatabase().rawQuery("SELECT iscustomer, isvendor FROM entity WHERE entityid IN (?, ?) ORDER BY entityid",
				new String[] { "Acme Ltd", "Bolt Co" });
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertTrue(c.moveToNext());
		assertEquals(0, c.getInt(0));
		assertEquals(1, c.getInt(1));
		c.close();

		// Opens the mapper directly for importtype 0 with an empty mapping, to read the item field
		// labels without a file.
		ImportMapperActivity items = Robolectric.buildActivity(ImportMapperActivity.class,
				new Intent(app, ImportMapperActivity.class).putExtra("importtype", 0)
						.putExtra("mapping", new java.util.HashMap<String, Integer>())).setup().get();
		assertEquals("Internal id|Name|Category name|Description|Type|Price|Price unit|Is taxable|Is inactive|Tax code|Cost|Barcode|"
				+ "On hand|Available|Picture|", labels(items));
	}

	/**
	 * Imports the text as items.csv through ImportService with the columns NAME, ISINACTIVE and
	 * PRICE as the header names them, keyed on the name, and waits until the import is done.
	 */
	private void importItems(String text, int handling, int rows) throws Exception {
		File csv = new File(AppUtils.getDataDir(app), "items.csv");
		FileWriter out = new FileWriter(csv);
		out.write(text);
		out.close();
		// Each of name, isinactive and price is mapped to the index of its upper-case header, and
		// fields missing from the header are left out: "NAME\tPRICE" gives name 0 and price 1.
		java.util.List<String> header = java.util.Arrays.asList(text.split("\n")[0].split("\t"));
		java.util.HashMap<String, Integer> mapping = new java.util.HashMap<String, Integer>();
		for (String field : new String[] { "name", "isinactive", "price" }) {
			if (header.contains(field.toUpperCase())) {
				mapping.put(field, header.indexOf(field.toUpperCase()));
			}
		}
		java.util.HashMap<String, Integer> keys = new java.util.HashMap<String, Integer>();
		// The id mapping keys on name at column 0 and is sent whatever the handling, including
		// add-only.
		keys.put("name", 0);
		final android.app.NotificationManager notifications = (android.app.NotificationManager) app
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Old notifications are cleared so the wait below cannot match an Imported message left by
		// the previous import.
		notifications.cancelAll();
		// Starts ImportService with the extras the import screen would send, bypassing the screen;
		// rows carries the record limit the test passes.
		Robolectric.buildService(ImportService.class, new Intent(app, ImportService.class).putExtra("importtype", 0)
				.putExtra("datahandling", handling).putExtra("csvfile", csv.getPath()).putExtra("csvfilename", "items.csv")
				.putExtra("mapping", mapping).putExtra("mappingid", keys).putExtra("rows", rows)).create().startCommand(0, 1);
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The import counts as done once the notification under serviceid_csv has text
				// starting with Imported.
				android.app.Notification done = shadowOf(notifications).getNotification(R.string.serviceid_csv);
				return done != null && String.valueOf(done.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).startsWith("Imported");
			}
		});
	}

	/** Each named item as "name:isinactive:retailprice", in the order added. */
	private String items() {
		// Only the three item names the tests use are read, ordered by _id so duplicate names show
		// in insertion order; prices are read as ints, so 2.5 would show as 2.
		Cursor c = store.getReadableDatabase().rawQuery("SELECT itemid, isinactive, retailprice FROM item WHERE itemid IN ('Pen', 'Cup', 'Bowl') ORDER BY _id", null);
		String rows = "";
		while (c.moveToNext()) {
			rows += c.getString(0) + ":" + c.getInt(1) + ":" + c.getInt(2) + "|";
		}
		c.close();
		return rows;
	}

	@Test
	public void importItemsKeepsBlankInactiveCellsActiveAndStopsAtTheLimit() throws Exception {
		// Add-only with three rows: both Pen rows become items, and the blank ISINACTIVE cell is
		// read as active just like F.
		importItems("NAME\tISINACTIVE\tPRICE\nPen\t\t2\nPen\tF\t2\nCup\tT\t3\n", 1, 0);
		assertEquals("Pen:0:2|Pen:0:2|Cup:1:3|", items());

		// Import one record: the first row updates both pens, so the import stops there
		importItems("NAME\tPRICE\nPen\t5\nBowl\t4\n", 0, 1);
		assertEquals("Pen:0:5|Pen:0:5|Cup:1:3|", items());
	}

	@Test
	public void aBlankHeaderCellKeepsTheColumnsAfterItInPlace() throws Exception {
		File csv = new File(AppUtils.getDataDir(app), "customers.csv");
		FileWriter out = new FileWriter(csv);
		// The middle header cell is empty, so EMAIL stays the third column at index 2, and
		// auto-map must give email 2, not 1.
		out.write("NAME\t\tEMAIL\nAcme Ltd\tnote\tbuy@acme.test\n");
		out.close();
		ImportMapperActivity mapper = Robolectric.buildActivity(ImportMapperActivity.class, new Intent(app, ImportMapperActivity.class)
				.putExtra("importtype", 1).putExtra("csvfile", csv.getPath()).putExtra("mapping", new java.util.HashMap<String, Integer>())).setup().get();
		mapper.onAutoMapClick(null);
		mapper.onDoneClick(null);
		assertEquals(2, ((java.util.HashMap<?, ?>) shadowOf(mapper).getResultIntent().getSerializableExtra("mapping")).get("email"));
	}

	@Test
	public void theImportScreenKeepsItsIdMappingWhenRecreated() throws Exception {
		FileWriter out = new FileWriter(new File(AppUtils.getDataDir(app), "customers.csv"));
		out.write("NAME\tEMAIL\nAcme Ltd\tbuy@acme.test\n");
		out.close();
		org.robolectric.android.controller.ActivityController<ImportCsvActivity> controller = Robolectric.buildActivity(
				ImportCsvActivity.class, new Intent(app, ImportCsvActivity.class).putExtra("importtype", 1)).setup();
		ImportCsvActivity screen = controller.get();
		DashboardTest.button(screen.getWindow().getDecorView(), "Choose file").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		screen.findViewById(R.id.import_csv_datahandlingbtn).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		screen.onMapIDColumnClick(null);
		// An id mapping of name to column 0 is sent back as an OK result without building the
		// mapper.
		java.util.HashMap<String, Integer> ids = new java.util.HashMap<String, Integer>();
		ids.put("name", 0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("mapping", ids));

		// After recreate the screen must still show the chosen file name and the one-field id
		// mapping.
		screen = controller.recreate().get();
		assertEquals("customers.csv", ((android.widget.TextView) screen.findViewById(R.id.import_filename)).getText().toString());
		assertEquals("Mapped to 1 fields", ((android.widget.TextView) screen.findViewById(R.id.import_csv_idmaplabel)).getText().toString());
	}
}
