/*
 * Robolectric tests of grid reports, which render their rows as HTML into a WebView. Each test
 * inserts rows straight into the database tables, opens a report by the id of the company's saved
 * report of a given type, and reads the HTML from the WebView's last loadDataWithBaseURL call. The
 * tests cover renaming the columns of an old saved report, opening the register from the report
 * list and sorting it, PDF output from a local PdfServer, CSV export and column alignment,
 * date-range criteria, monthly taxes, item inventory and profitability, refusing a missing report,
 * deleting a copied report, and the home-screen entry points.
 */
package com.ixnelio.android.mobilebiz.trial.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.PdfServer;
import com.ixnelio.android.mobilebiz.trial.ui.CsvExporter;
import com.ixnelio.android.mobilebiz.trial.ui.ReportBaseGridActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReportItemInventory;
import com.ixnelio.android.mobilebiz.trial.ui.ReportItemProfitability;
import com.ixnelio.android.mobilebiz.trial.ui.ReportMonthlyTaxes;
import com.ixnelio.android.mobilebiz.trial.ui.ReportPaymentRegister;
import com.ixnelio.android.mobilebiz.trial.ui.ReportSalesRegister;
import com.ixnelio.android.mobilebiz.trial.ui.ReportSaveAsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReportsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReportsFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridReportsTest {
	private ReportDatabase2 store;
	/**
	 * This is the company row id stamped on every row that insert writes.
	 */
	private long company;
	/**
	 * Taken once per test instance, so all rows of a test share one timestamp that lies inside
	 * current date ranges.
	 */
	private final long today = System.currentTimeMillis();

	@Before
	public void setUp() {
		BackupTest.runTasksAtOnce();
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings().getId();
	}

	/**
	 * pairs alternates column name and value, and each value is stored as its String.valueOf text;
	 * an odd-length array throws on the missing value. Returns the new row id from
	 * SQLiteDatabase.insert, which is -1 on failure.
	 */
	private long insert(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		// companyid is put first, so a pair naming companyid would overwrite it.
		values.put("companyid", company);
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return store.getWritableDatabase().insert(table, null, values);
	}

	private <T extends ReportBaseGridActivity> T open(Class<T> screen, int type) {
		// getReportIdByType finds the company's report of that type number; idling afterwards lets
		// any work posted during loading run before the HTML is read.
		T grid = Robolectric.buildActivity(screen, new Intent().putExtra("id", store.getReportIdByType(company, type))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	private String money(double amount) {
		// Amounts are formatted with the app's own money format, so the expected strings match the
		// report whatever the currency style.
		return AppUtils.getMoneyFormat(store).format(amount);
	}

	private static String page(Activity grid) {
		LinearLayout parent = (LinearLayout) grid.findViewById(R.id.report_grid_parent);
		WebView view = (WebView) parent.getChildAt(0);
		// The grid's WebView is the first child of report_grid_parent, and the page is the data of
		// its last load.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void salesRegisterRenamesTheColumnsOfAnOldSavedReport() {
		// A type-1 report whose criteria use the old column names without the tnx prefix.
		long old = insert("reports", "rpt_title", "Old sales", "rpt_type", 1,
				"rpt_criteria", "{\"sort1\":[\"taxamount desc\"],\"cols\":[\"tranid\",\"status\",\"taxamount\",\"amount\"]}");
		// The rpt_oldid setting points at the old report so that opening the register finds and
		// converts it.
		store.getCompanySettings().saveSetting("rpt_oldid", String.valueOf(old));
		open(ReportSalesRegister.class, 1);
		Cursor c = store.getReadableDatabase().rawQuery("SELECT rpt_criteria FROM reports WHERE _id = ?", new String[] { String.valueOf(old) });
		assertTrue(c.moveToFirst());
		com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter saved = new com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter(c.getString(0));
		c.close();
		// The column names gain the tnx prefix in the sort and in the column list, and the sort
		// direction is kept.
		assertEquals("tnxtaxamount desc", saved.getSort1());
		assertEquals("tnxtranid,tnxstatus,tnxtaxamount,tnxamount", saved.getCols());
	}

	@Test
	public void salesRegisterOpensFromTheReportListWithTheStoredSales() {
		long acme = insert("entity", "entityid", "Acme", "iscustomer", 1);
		long inv = insert("transactions", "trantype", "invoice", "tranid", "INV-0001", "entity", acme, "trandate", today, "tranamount", 120, "trantaxamt", 20);
		insert("transactions", "trantype", "cashsale", "tranid", "CS-0001", "entity", acme, "trandate", today, "tranamount", 30);
		insert("transactions", "trantype", "estimate", "tranid", "EST-0001", "entity", acme, "trandate", today, "tranamount", 999);
		// 50 is paid against the 120 invoice.
		insert("payment", "entity", acme, "linkid", inv, "trandate", today, "tranamount", 50);

		SavedReportsActivity list = Robolectric.buildActivity(SavedReportsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SavedReportsFragment fragment = (SavedReportsFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_1);
		long register = store.getReportIdByType(company, 1);
		int row = 0;
		// The loop scans the adapter's ids for the register; if the register were absent it would
		// run past the end and throw.
		while (fragment.getListAdapter().getItemId(row) != register) {
			row++;
		}
		// The click is delivered straight to the fragment with a null view, using the found row
		// and id.
		fragment.onListItemClick((ListView) fragment.getListView(), null, row, register);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ReportSalesRegister.class.getName(), next.getComponent().getClassName());

		ReportSalesRegister grid = Robolectric.buildActivity(ReportSalesRegister.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String html = page(grid);
		assertTrue(html.contains("INV-0001"));
		assertTrue(html.contains("CS-0001"));
		assertTrue(html.contains("Acme"));
		// Estimates are not sales in this register.
		assertFalse(html.contains("EST-0001"));
		assertTrue(html.contains(">Discount<"));
		// footer totals: amount 150, paid 50, balance 100
		String footer = html.substring(html.indexOf("<tfoot>"));
		assertTrue(footer.contains(money(150.0)));
		assertTrue(footer.contains(money(100.0)));
		// a sale's link opens the sale
		assertTrue(html.contains("reportLinks?TO_RECORD|invoice|" + inv + "|"));

		// sorting by amount puts the cash sale first
		Map<Integer, String> sort = new HashMap<Integer, String>();
		// Key 0 holds the column to sort by and key 1 the direction; the grid reloads its page
		// once the looper is idled.
		sort.put(0, "tnxamount");
		sort.put(1, "desc");
		grid.onReportLinkSelected("SORTCOLUMN", sort);
		shadowOf(Looper.getMainLooper()).idle();
		html = page(grid);
		assertTrue(html.indexOf("CS-0001") < html.indexOf("INV-0001"));
	}

	@Test
	public void salesRegisterResultsComeBackAsPdfFromTheServiceStandIn() throws Exception {
		// Mounted external storage lets the report write its PDF and export files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long acme = insert("entity", "entityid", "Acme", "iscustomer", 1);
		insert("transactions", "trantype", "invoice", "tranid", "INV-0009", "entity", acme, "trandate", today, "tranamount", 75, "trandiscount", 5);
		// The server's port is read back with getPort instead of being fixed in the test.
		PdfServer server = new PdfServer(0);
		server.start();
		try {
			// a plain start with the stand-in's address in the PDF service preference (README)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("024176B3DB84260E670EEECD3C2C07D2", "http://127.0.0.1:" + server.getPort() + "/pdf").commit();
			ReportSalesRegister grid = open(ReportSalesRegister.class, 1);

			grid.onOptionsItemSelected(new RoboMenuItem(6)); // Preview PDF results
			shadowOf(Looper.getMainLooper()).idle();
			// The started intent is a chooser that wraps the actual view intent in EXTRA_INTENT.
			Intent view = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("application/pdf", view.getType());
			File pdf = new File(view.getData().getPath());
			// ISO-8859-1 maps each byte to one char, so the binary PDF decodes with its text
			// intact.
			String made = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(made.startsWith("%PDF"));
			assertTrue(made, made.contains("Sales Register") && made.contains("Discount") && made.contains("INV-0009")
					&& made.contains("Acme") && made.contains("75.00") && made.contains("5.00"));

			grid.onOptionsItemSelected(new RoboMenuItem(7)); // Email PDF results
			shadowOf(Looper.getMainLooper()).idle();
			Intent mail = shadowOf(grid).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			// The email attaches the same file that the preview wrote.
			assertEquals(pdf.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

			// Deleting the file first shows that the export writes it again.
			assertTrue(pdf.delete());
			grid.onOptionsItemSelected(new RoboMenuItem(5)); // Export results
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Report was saved to sdcard.", ShadowToast.getTextOfLatestToast());
			assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("INV-0009"));
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running.
			server.stop();
		}
	}

	@Test
	public void paymentRegisterExportsItsRowsAsCsvByEmail() throws Exception {
		long acme = insert("entity", "entityid", "Acme", "iscustomer", 1);
		long inv = insert("transactions", "trantype", "invoice", "tranid", "INV-0007", "entity", acme, "trandate", today, "tranamount", 80);
		long cash = insert("paymethod", "name", "Cash");
		insert("payment", "entity", acme, "linkid", inv, "paymethod", cash, "trandate", today, "tranamount", 35, "tranmemo", "first part");

		ReportPaymentRegister grid = open(ReportPaymentRegister.class, 6);
		String html = page(grid);
		assertTrue(html.contains("first part"));
		assertTrue(html.contains("INV-0007"));
		assertTrue(html.contains(money(35.0)));

		// Menu item id 8 writes the CSV and starts a send intent with the file attached.
		grid.onOptionsItemSelected(new RoboMenuItem(8));
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(grid).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File csv = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The file name comes from the report, not from the test.
		assertEquals("rpt_payment_register.csv", csv.getName());
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Customer"));
		assertTrue(text.contains("Acme"));
		assertTrue(text.contains("Cash"));
		assertTrue(text.contains("INV-0007"));
	}

	@Test
	public void csvCellsStayUnderTheirHeadersWhenAColumnIsMissing() throws Exception {
		// The main cursor has customer and paymemo; the detail cursor below lacks customer.
		MatrixCursor data = new MatrixCursor(new String[] { "_id", "customer", "paymemo" });
		data.addRow(new Object[] { 1, "Acme", "first part" });
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "paymemo" });
		rows.addRow(new Object[] { 2, "second part" });
		File file = File.createTempFile("register", ".csv");
		// The column list names tnxstatus, which gets no addColumn, so it writes a blank " " cell
		// that keeps Memo under its header. The detail row's customer column is constant and has
		// no value in the detail cursor, so it is blank as well.
		new CsvExporter(RuntimeEnvironment.getApplication(), store.getCompanySettings(), data, rows, file.getPath(),
				"customer,tnxstatus,paymemo").addColumn("customer", "Customer", 1).addColumn("paymemo", "Memo", 1)
				.writeHeader().writeRows().addConstantColumn("customer").addDetailColumn("paymemo", "paymemo", 1).writeDetailRows();
		// Every cell is double-quoted and every line ends with CRLF.
		assertEquals("\"Customer\",\" \",\"Memo\"\r\n\"Acme\",\" \",\"first part\"\r\n\" \",\" \",\"second part\"\r\n",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void paymentRegisterKeepsThePaymentsOfItsDateRange() {
		long acme = insert("entity", "entityid", "Acme", "iscustomer", 1);
		// One day in milliseconds; 24L makes the product long.
		long day = 24L * 3600 * 1000;
		insert("payment", "entity", acme, "trandate", today - 40 * day, "tranamount", 11, "tranmemo", "old payment");
		insert("payment", "entity", acme, "trandate", today - day, "tranamount", 22, "tranmemo", "new payment");
		// The custom_start_end range runs from ten days ago to today, so the payment from
		// yesterday is inside it and the one from 40 days ago is outside.
		String range = "{\"trandate\":[\"custom_" + (today - 10 * day) + "_" + today + "\"]}";
		ReportPaymentRegister grid = Robolectric.buildActivity(ReportPaymentRegister.class, new Intent()
				.putExtra("id", store.getReportIdByType(company, 6)).putExtra("criteria", range)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String html = page(grid);
		assertTrue(html.contains("new payment"));
		assertFalse(html.contains("old payment"));
		// A footer of 11 + 22 = 33 would mean the old payment had been totalled too.
		assertFalse(html.substring(html.indexOf("<tfoot>")).contains(money(33.0)));
	}

	@Test
	public void monthlyTaxesSumTheTaxOfEachMonth() {
		// Tax 10 + 5 = 15 and amounts 110 + 55 = 165, both in the current month.
		insert("transactions", "trantype", "invoice", "trandate", today, "tranamount", 110, "trantaxamt", 10, "trantaxrate", 10);
		insert("transactions", "trantype", "cashsale", "trandate", today, "tranamount", 55, "trantaxamt", 5, "trantaxrate", 10);
		ReportMonthlyTaxes grid = open(ReportMonthlyTaxes.class, 2);
		String html = page(grid);
		// The month appears as yyyy-MM of today.
		assertTrue(html.contains(new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(today))));
		assertTrue(html.contains(money(15.0)));
		assertTrue(html.contains(money(165.0)));
	}

	@Test
	public void aMissingReportIsRefused() {
		// 999 names no stored report, so the screen finishes and shows a toast.
		ReportSalesRegister grid = Robolectric.buildActivity(ReportSalesRegister.class, new Intent().putExtra("id", 999L)).setup().get();
		assertTrue(grid.isFinishing());
		assertEquals("Report was not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingACopiedReportFromItsGrid() {
		// A copy of the company's built-in register, opened by its own id.
		long copy = store.copyReport(store.getReportIdByType(company, 1), company);
		ReportSalesRegister grid = Robolectric.buildActivity(ReportSalesRegister.class, new Intent().putExtra("id", copy)).setup().get();
		// Menu item id 12 asks for confirmation before deleting the report.
		grid.onOptionsItemSelected(new RoboMenuItem(12));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Report was deleted.", ShadowToast.getTextOfLatestToast());
		// An empty cursor for the copy's id shows the report row is gone.
		assertFalse(store.getReport(copy).moveToFirst());
		assertTrue(grid.isFinishing());
	}

	@Test
	public void dashboardCreateReportCopiesTheSalesRegister() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// createReport starts the save-as screen, prefilled with a copy title of the Sales
		// Register.
		AppUtils.createReport(home);
		Intent next = shadowOf(home).getNextStartedActivity();
		ReportSaveAsActivity saveAs = Robolectric.buildActivity(ReportSaveAsActivity.class, next).setup().get();
		assertFalse(saveAs.isFinishing());
		assertEquals("Sales Register (copy)", ((EditText) saveAs.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void summaryReportFromHomeIsOpenedByItsType() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// showReport starts a screen for the report type, named in the sales_type extra.
		AppUtils.showReport(home, ReportType.SALES_BY_MONTH, null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("sales_by_month", next.getStringExtra("sales_type"));
	}

	@Test
	public void itemInventoryValuesTheStockOfActiveItems() {
		// Stock is valued from onhand, not availableqty: Widget 4 × 2.5 = 10 at cost and 4 × 6 =
		// 24 at retail, Gadget 2 × 10 = 20 and 2 × 20 = 40, giving footers of 30 and 64. The
		// inactive item is left out, and Gadget lists before Widget.
		insert("item", "itemid", "Widget", "onhand", 4, "availableqty", 3, "purchaseprice", 2.5, "retailprice", 6);
		insert("item", "itemid", "Gadget", "onhand", 2, "availableqty", 2, "purchaseprice", 10, "retailprice", 20);
		insert("item", "itemid", "Retired", "onhand", 9, "purchaseprice", 1, "isinactive", 1);
		ReportItemInventory grid = open(ReportItemInventory.class, 7);
		String html = page(grid);
		assertTrue(html.indexOf("Gadget") < html.indexOf("Widget"));
		assertFalse(html.contains("Retired"));
		String footer = html.substring(html.indexOf("<tfoot>"));
		assertTrue(footer.contains(money(30.0)));
		assertTrue(footer.contains(money(64.0)));
	}

	@Test
	public void itemsSoldShowsTheProfitOfEachItem() {
		long widget = insert("item", "itemid", "Widget", "itemtype", 3, "istaxable", 1);
		long gadget = insert("item", "itemid", "Gadget");
		long inv = insert("transactions", "trantype", "invoice", "trandate", today, "tranamount", 100);
		// Profit is amount minus itemcost: Widget 40 - 10 = 30 and Gadget 60 - 50 = 10, for a
		// footer of 40.
		insert("transactionline", "parent", inv, "item", widget, "quantity", 2, "amount", 40, "itemcost", 10);
		insert("transactionline", "parent", inv, "item", gadget, "quantity", 1, "amount", 60, "itemcost", 50);
		ReportItemProfitability grid = open(ReportItemProfitability.class, 4);
		String html = page(grid);
		// Widget comes first even though it sorts after Gadget alphabetically.
		assertTrue(html.indexOf("Widget") < html.indexOf("Gadget"));
		assertTrue(html.contains(money(30.0)));
		assertTrue(html.substring(html.indexOf("<tfoot>")).contains(money(40.0)));
		assertTrue(html.contains("reportLinks?TO_RECORD|item|" + widget + "|"));
		// the item's type and taxable flag read as words
		String widgetRow = html.substring(html.indexOf("Widget"), html.indexOf("</tr>", html.indexOf("Widget")));
		// itemtype 3 shows as Service and istaxable 1 shows as Yes in the Widget row.
		assertTrue(widgetRow, widgetRow.contains("> Service<") && widgetRow.contains("> Yes<"));
	}
}
