/*
 * Tests IIF import and export through the home list MBQBH, the import screen MBQBI and the export
 * screen MBQBE. IIF holds a small tab-separated file with terms, items, a customer, a vendor, a
 * payment method, an account and an employee. Imports read that file either from the app's data
 * directory or from a local Dropbox server started inside the test. The import screen finishing
 * marks an import as done, and the export is checked by reading the sales.iif file it writes.
 */
package com.ixnelio.android.mobilebiz.trial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.DropboxServer;
import com.ixnelio.android.mobilebiz.trial.ui.DropboxSettings;
import com.ixnelio.android.mobilebiz.trial.ui.MBQBE;
import com.ixnelio.android.mobilebiz.trial.ui.MBQBH;
import com.ixnelio.android.mobilebiz.trial.ui.MBQBI;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QuickBooksTest {
	/**
	 * Each list has a ! row that names its columns, followed by data rows; lines end in CRLF, the
	 * quoted description contains a comma, and the item name Parts:Bolt carries its category
	 * before the colon.
	 */
	static final String IIF = "!TERMS\tNAME\tDUEDAYS\r\nTERMS\tNet 15\t15\r\n"
			+ "!INVITEM\tNAME\tINVITEMTYPE\tDESC\tPRICE\tCOST\tTAXABLE\r\n"
			+ "INVITEM\tState Tax\tCOMPTAX\tState sales tax\t8.25%\t\t\r\n"
			+ "INVITEM\tParts:Bolt\tPART\t\"Bolt, 5mm\"\t1.50\t0.40\tY\r\n"
			+ "!CUST\tNAME\tBADDR1\tBADDR2\tPHONE1\tEMAIL\tTERMS\tTAXABLE\tTAXITEM\r\n"
			+ "CUST\tAcme Corp\tAcme Corp\t1 Main St\t555-0100\tap@acme.test\tNet 15\tY\tState Tax\r\n"
			+ "!VEND\tNAME\tADDR1\tTERMS\r\nVEND\tBolt Supply\t9 Mill Rd\t2% 10 Net 30\r\n"
			+ "!PAYMETH\tNAME\r\nPAYMETH\tCheck\r\n"
			+ "!ACCNT\tNAME\tACCNTTYPE\tACCNUM\r\nACCNT\tSales\tINC\t4000\r\n"
			+ "!EMP\tNAME\tPHONE1\r\nEMP\tSam Clerk\t555-0199\r\n";

	private Application app;
	private ReportDatabase2 store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = ((MyApplication) app).getDataStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query returns no
	 * rows; the cursor is closed either way.
	 */
	private String value(String sql) {
		Cursor c = store.getReadableDatabase().rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Item 0 of the home list starts the import screen, which is then built from that recorded
	 * intent.
	 */
	private MBQBI openImport() {
		MBQBH home = Robolectric.buildActivity(MBQBH.class).setup().get();
		shadowOf(home.getListView()).performItemClick(0);
		Intent next = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(MBQBI.class, next).setup().get();
	}

	/**
	 * The import screen finishing is taken as the signal that its import is complete.
	 */
	private void waitForFinish(final MBQBI screen) throws Exception {
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void importFromSdCardBringsInTheListsOnceEvenWhenRepeated() throws Exception {
		// The file is written to the data directory, the local folder the import lists.
		Files.write(new File(AppUtils.getDataDir(app), "company.iif").toPath(), IIF.getBytes("UTF-8"));
		// Imports twice, and the counts below show the repeat adds nothing: two contacts, one
		// employee, one payment method and one 15-day term.
		for (int run = 0; run < 2; run++) {
			MBQBI screen = openImport();
			screen.findViewById(R.id.qb_importbtn).performClick();
			// Item 0 picks the local folder, then item 0 picks the only IIF file in it.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			waitForFinish(screen);
		}
		assertEquals("2", value("SELECT count(*) FROM entity"));
		// Net 15 gives the customer 15 term days, and its TAXITEM links it to the State Tax code
		// with rate 8.25.
		assertEquals("15", value("SELECT termdays FROM entity WHERE entityid = 'Acme Corp'"));
		assertEquals("8.25", value("SELECT t.rate FROM entity e JOIN taxcodes t ON t._id = e.taxcode WHERE e.entityid = 'Acme Corp'"));
		// BADDR1 repeats the customer name, so the street in BADDR2 is stored in addr2.
		assertEquals("1 Main St", value("SELECT addr2 FROM entity WHERE entityid = 'Acme Corp'"));
		assertEquals("1", value("SELECT isvendor FROM entity WHERE entityid = 'Bolt Supply'"));
		// The vendor's terms 2% 10 Net 30 give 30 term days.
		assertEquals("30", value("SELECT termdays FROM entity WHERE entityid = 'Bolt Supply'"));
		// Parts:Bolt becomes item Bolt in category Parts, the quotes around the description are
		// removed, and price 1.50 is stored as 1.5.
		assertEquals("Bolt, 5mm|Parts|1.5", value("SELECT i.description || '|' || c.name || '|' || i.retailprice FROM item i JOIN category c ON c._id = i.category WHERE i.itemid = 'Bolt'"));
		assertEquals("1", value("SELECT count(*) FROM paymethod WHERE name = 'Check' AND exttype = 'qb'"));
		assertEquals("4000", value("SELECT act_number FROM account WHERE act_name = 'Sales'"));
		assertEquals("1", value("SELECT count(*) FROM employee"));
		assertEquals("1", value("SELECT count(*) FROM payterm WHERE t_days = 15"));
	}

	@Test
	public void importFromDropboxDownloadsTheChosenFile() throws Exception {
		DropboxServer server = new DropboxServer(0, Files.createTempDirectory("dropbox").toFile());
		try {
			// The Dropbox settings read the server address from default preferences under
			// DropboxSettings.SERVER.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DropboxSettings.SERVER, server.getAddress()).commit();
			final DropboxSettings settings = Robolectric.buildActivity(DropboxSettings.class).setup().get();
			settings.findViewById(R.id.dropbox_linkbtn).performClick();
			// Linking finishes in the background; the status text starting with Linked marks it as
			// done.
			BackupTest.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) settings.findViewById(R.id.dropbox_status)).getText().toString().startsWith("Linked");
				}
			});
			// The remote file goes in the qb subfolder of the company's Dropbox folder, where the
			// import lists files.
			File remote = new File(server.getRoot(), AppUtils.getDropboxFolder(app, store.getCompanySettings()) + "/qb/list.iif");
			remote.getParentFile().mkdirs();
			Files.write(remote.toPath(), IIF.getBytes("UTF-8"));

			MBQBI screen = openImport();
			screen.findViewById(R.id.qb_importbtn).performClick();
			// Item 1 picks the remote source; the file dialog is ready once its list shows the
			// single remote file.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			BackupTest.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
					return d.getListView() != null && d.getListView().getCount() == 1;
				}
			});
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			waitForFinish(screen);
			assertEquals("555-0100", value("SELECT phone FROM entity WHERE entityid = 'Acme Corp'"));

			// an export is copied to the same Dropbox folder
			Robolectric.buildActivity(MBQBE.class).setup().get().findViewById(R.id.qb_exportbtn).performClick();
			// The export is expected as sales.iif in the same remote qb folder.
			final File uploaded = new File(remote.getParentFile(), "sales.iif");
			BackupTest.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return uploaded.isFile();
				}
			});
			assertTrue(new String(Files.readAllBytes(uploaded.toPath()), "UTF-8").startsWith("!TRNS"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreadableFileIsReportedAndNothingImported() throws Exception {
		MBQBI screen = openImport();
		screen.findViewById(R.id.qb_importbtn).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// no IIF file in the import folder
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("No IIF files"));
		// Nothing reaches the store.
		assertEquals("0", value("SELECT count(*) FROM entity"));
	}

	@Test
	public void exportWritesBalancedInvoicesOfTheChosenRange() throws Exception {
		ContentValues customer = new ContentValues();
		customer.put("entityid", "Acme Corp");
		customer.put("iscustomer", 1);
		long acme = store.addContact(customer);
		ContentValues item = new ContentValues();
		item.put("itemid", "Bolt");
		item.put("retailprice", 2.5);
		ArrayList<String> items = new ArrayList<String>();
		items.add(String.valueOf(store.insertItem(item)));
		ContentValues sale = new ContentValues();
		sale.put("trantype", "invoice");
		sale.put("entity", acme);
		long id = store.insertTransaction(sale, false);
		// With price 2.50, a quantity of 4 gives the 10.00 invoice total asserted below.
		store.addItems(store.getCompanySettings(), id, items, 4);
		// a second invoice whose line has a 1.00 discount: its lines already hold the net amount
		long discounted = store.insertTransaction(sale, false);
		store.addItems(store.getCompanySettings(), discounted, items, 4);
		// The lines are set to discount 1 and amount 9 by SQL, then the invoice is recalculated so
		// its total follows: 10.00 minus 1.00 gives 9.00.
		store.getWritableDatabase().execSQL("UPDATE transactionline SET discount = 1, amount = 9 WHERE parent = ?", new Object[] { discounted });
		store.recalculateTransaction(discounted);

		MBQBE screen = Robolectric.buildActivity(MBQBE.class).setup().get();
		BackupTest.runTasksAtOnce();
		screen.findViewById(R.id.qb_exportbtn).performClick();
		// The export folder is derived from the company id and name bundle that exportSelection
		// builds.
		final File file = new File(AppUtils.getExportFolder(app, exportSelection(store)), "sales.iif");
		BackupTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file.isFile();
			}
		});
		// The first invoice takes rows 3 to 5 (TRNS, SPL, ENDTRNS) and the discounted one rows 6
		// to 8.
		String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\r\n");
		assertTrue(lines[0].startsWith("!TRNS\tTRNSID\tTRNSTYPE\tDATE\tACCNT\tNAME\tAMOUNT"));
		// A limit of -1 keeps trailing empty cells, so column indexes stay fixed.
		String[] trns = lines[3].split("\t", -1);
		String[] spl = lines[4].split("\t", -1);
		assertEquals("INVOICE|Accounts Receivable|Acme Corp|10.00|" + value("SELECT tranid FROM transactions"), trns[2] + "|" + trns[4] + "|" + trns[5] + "|" + trns[6] + "|" + trns[7]);
		// The split line mirrors the transaction: -10.00 against 10.00, price 2.50, quantity -4.0
		// and item Bolt.
		assertEquals("-10.00|2.50|-4.0|Bolt", spl[6] + "|" + spl[9] + "|" + spl[10] + "|" + spl[11]);
		assertEquals("ENDTRNS", lines[5]);
		// The discounted invoice's TRNS amount is its net 9.00, not 10.00.
		assertEquals("9.00", lines[6].split("\t", -1)[6]);
		assertEquals("ENDTRNS", lines[8]);
	}

	/**
	 * Puts the current company's id and name into the bundle that getExportFolder takes to choose
	 * the export folder.
	 */
	static android.os.Bundle exportSelection(ReportDatabase2 store) {
		android.os.Bundle b = new android.os.Bundle();
		b.putLong("companyid", store.getCompanySettings().getCompanyId());
		b.putString("companyname", store.getCompanySettings().getCompanyName());
		return b;
	}
}
