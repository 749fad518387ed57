/*
 * Tests the customer statement screen against a data store seeded before each test. The seed is
 * one customer, Acme Ltd, and four transactions: an invoice of 100 dated ten days before the first
 * of this month, then an invoice of 200, a cash sale of 30 and a payment of 50 against the old
 * invoice, all in this month. The tests check the running balance and the filters, picking the
 * customer from the contacts screen, customised line texts, and emailing or previewing the
 * statement as a PDF. Work the screen finishes later is awaited by polling: idle the main looper,
 * check, then sleep 50 ms, up to a fixed number of tries.
 */
package com.ixnelio.android.mobilebiz.trial.statements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.PdfServer;
import com.ixnelio.android.mobilebiz.trial.ui.CustomerStatementActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomerStatementCustomizeActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatementTest {
	private ReportDatabase2 store;
	/**
	 * The number format taken from the store, so expected amounts are formatted exactly as the
	 * screen formats them.
	 */
	private DecimalFormat format;
	/**
	 * Row id of the seeded customer, passed to the screen as the "id" extra.
	 */
	private long customer;
	/**
	 * Id of the invoice from before this month; the payment links to it.
	 */
	private long oldInvoice;

	/**
	 * Returns a time on the first of the current month, moved by offset days, keeping the current
	 * time of day. For example, day(0) is the first of the month and day(-10) falls in the
	 * previous month.
	 */
	private static long day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis();
	}

	/**
	 * Each sale belongs to the seeded customer and falls due on its own date. The return value is
	 * the new transaction's id from insertTransaction.
	 */
	private long sale(String type, double amount, long date) {
		ContentValues values = new ContentValues();
		values.put("trantype", type);
		values.put("entity", customer);
		values.put("tranamount", amount);
		values.put("trandate", date);
		values.put("tranduedate", date);
		return store.insertTransaction(values, false);
	}

	/**
	 * A payment is tied to a sale through linkid rather than to the customer directly.
	 */
	private void payment(long sale, double amount, long date) {
		ContentValues values = new ContentValues();
		values.put("linkid", sale);
		values.put("tranamount", amount);
		values.put("trandate", date);
		store.insertPayment(values, store.getCompanySettings());
	}

	@Before
	public void customerWithSalesAndPayments() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		format = AppUtils.getNumberFormat(store);
		ContentValues values = new ContentValues();
		values.put("entityid", "Acme Ltd");
		values.put("email", "ap@acme.test");
		values.put("iscustomer", 1);
		// This must run before any sale, because sale reads the customer field.
		customer = store.addContact(values);
		// before this month: an invoice of 100 (the previous balance)
		oldInvoice = sale("invoice", 100, day(-10));
		// this month: an invoice of 200, a cash sale of 30 and 50 paid on the old invoice
		sale("invoice", 200, day(0));
		sale("cashsale", 30, day(1));
		// The payment is dated this month even though it settles part of the invoice from before
		// this month.
		payment(oldInvoice, 50, day(2));
	}

	/**
	 * Starts the statement for the seeded customer and idles the main looper, so the statement
	 * lines are shown before the test reads them.
	 */
	private CustomerStatementActivity open() {
		CustomerStatementActivity screen = Robolectric.buildActivity(CustomerStatementActivity.class,
				new Intent().putExtra("id", customer)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String text(CustomerStatementActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void statementListsTheRangeWithRunningBalanceAndFilters() {
		CustomerStatementActivity screen = open();
		assertEquals("Acme Ltd", text(screen, R.id.statement_customername));
		TableLayout lines = (TableLayout) screen.findViewById(R.id.statement_tbl_lines);
		// header, previous balance, 3 lines, closing row
		assertEquals(6, lines.getChildCount());
		// Previous balance is the old invoice: 100. Charges this month are 200 + 30 = 230. Credits
		// are the payment of 50. The balance is 100 + 230 - 50 = 280.
		assertEquals(format.format(100), text(screen, R.id.statement_summary_pastbalance));
		assertEquals(format.format(230), text(screen, R.id.statement_summary_charges));
		assertEquals(format.format(50), text(screen, R.id.statement_summary_credits));
		assertEquals(format.format(280), text(screen, R.id.statement_summary_balance));
		// Row 4 is the payment, after the header (0), previous balance (1), invoice (2) and cash
		// sale (3). The running total goes 100, 300, 330 and then 280 after the payment.
		TableRow payment = (TableRow) lines.getChildAt(4);
		assertEquals(format.format(50), ((TextView) payment.findViewById(R.id.statement_line_credits)).getText().toString());
		assertEquals(format.format(280), ((TextView) payment.findViewById(R.id.statement_line_total)).getText().toString());
		assertEquals("Payment received, thank you", ((TextView) payment.findViewById(R.id.statement_line_desc)).getText().toString());

		// invoices only: the cash sale goes
		((Spinner) screen.findViewById(R.id.statement_salestype)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Spinner position 1 keeps invoices only. The cash sale row goes, leaving five rows, and
		// the balance drops by 30 to 250.
		assertEquals(5, lines.getChildCount());
		assertEquals(format.format(250), text(screen, R.id.statement_summary_balance));

		// open sales only: what is still owed on each invoice, no payments
		screen.findViewById(R.id.statement_cbox_opensales).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With open sales only, payments leave and each invoice counts by what is still owed. The
		// old invoice becomes a previous balance of 100 - 50 = 50, and 50 + 200 = 250 remains. The
		// rows are header, previous balance, invoice and closing.
		assertEquals(4, lines.getChildCount());
		assertEquals(format.format(50), text(screen, R.id.statement_summary_pastbalance));
		assertEquals(format.format(250), text(screen, R.id.statement_summary_balance));

		// last month: the old invoice alone, nothing before it
		screen.findViewById(R.id.statement_cbox_opensales).performClick();
		// The open-sales box was cleared just before this call. Item 1 of the range dialog gives
		// last month, whose only line is the old invoice. Nothing comes before it, and the balance
		// is its full 100, because the payment falls this month.
		screen.onPickDateRangeClick(null);
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, lines.getChildCount());
		assertEquals(format.format(0), text(screen, R.id.statement_summary_pastbalance));
		assertEquals(format.format(100), text(screen, R.id.statement_summary_balance));
	}

	@Test
	public void aStatementStartsWithPickingTheCustomer() {
		// Started without an "id" extra, the screen shows only its two fixed rows and builds no
		// menu items.
		CustomerStatementActivity screen = Robolectric.buildActivity(CustomerStatementActivity.class).setup().get();
		// no customer yet: nothing is listed and the menu is empty
		assertEquals(2, ((TableLayout) screen.findViewById(R.id.statement_tbl_lines)).getChildCount());
		assertEquals(0, menuSize(screen));
		screen.findViewById(R.id.statement_customername).performClick();
		// Tapping the name starts ContactsActivity for a result.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.ContactsActivity", pick.intent.getComponent().getClassName());
		// Returning the customer id in the "customer" extra loads the same statement as opening by
		// id, with a balance of 280.
		shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("customer", customer));
		assertEquals("Acme Ltd", text(screen, R.id.statement_customername));
		assertEquals(format.format(280), text(screen, R.id.statement_summary_balance));
	}

	@Test
	public void customizedLineTextsShowOnTheStatement() {
		CustomerStatementActivity statement = open();
		// The handler for this menu id starts the customize screen; the test builds that screen
		// from the captured intent.
		statement.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 2));
		Intent started = shadowOf(statement).getNextStartedActivity();
		CustomerStatementCustomizeActivity customize = Robolectric.buildActivity(CustomerStatementCustomizeActivity.class, started)
				.setup().get();
		((EditText) customize.findViewById(R.id.stmtcustom_line_sale)).setText("{TNX.TYPE} due {TNX.DUEDATE}");
		customize.findViewById(R.id.stmtcustom_save).performClick();
		assertEquals("Statement texts were saved", ShadowToast.getTextOfLatestToast());
		// The sale line text is stored under stmt_line_newsale.
		assertEquals("{TNX.TYPE} due {TNX.DUEDATE}", store.getCompanySettings().getSetting("stmt_line_newsale"));

		CustomerStatementActivity again = open();
		// Child 2 is the invoice of 200, after the header and previous balance rows.
		TableRow first = (TableRow) ((TableLayout) again.findViewById(R.id.statement_tbl_lines)).getChildAt(2);
		String desc = "";
		// The line description is filled in later, so the loop polls up to 100 times, 50 ms apart,
		// until the text is non-empty.
		for (int i = 0; i < 100 && desc.length() == 0; i++) {
			sleep();
			shadowOf(Looper.getMainLooper()).idle();
			desc = ((TextView) first.findViewById(R.id.statement_line_desc)).getText().toString();
		}
		// {TNX.TYPE} expands to "Invoice", and the due date follows.
		assertTrue(desc, desc.startsWith("Invoice due "));
	}

	@Test
	public void emailWithoutPdfServiceShowsTheServiceMessage() {
		CustomerStatementActivity screen = open();
		// With no PDF service address set, the email attempt ends in a toast whose text ends with
		// the service message, and no activity is started.
		screen.onEmailClick(null);
		String message = waitForMessage(screen);
		assertTrue(message, message.endsWith("PDF service cannot be accessed at this time."));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void emailSendsTheStatementPdfFromTheServiceStandIn() throws Exception {
		// Gives the screen mounted external storage before the statement PDF is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentValues template = new ContentValues();
		template.put("companyid", store.getCompanySettings().getCompanyId());
		template.put("et_name", "Statement mail");
		template.put("et_applyto", "customer");
		template.put("et_type", 1);
		template.put("et_isdefault", 1);
		template.put("et_title", "Statement for {CUSTOMER.NAME}: {STMT.BALANCE} due");
		template.put("et_body", "Dear {CUSTOMER.NAME}");
		// The default customer email template. Its placeholders are filled from the statement, so
		// the subject expected below reads "Statement for Acme Ltd: 280 due", with the amount
		// formatted.
		store.insertEmailTemplate(template);
		PdfServer server = new PdfServer(0);
		server.start();
		try {
			usePdfService("http://127.0.0.1:" + server.getPort() + "/pdf");
			CustomerStatementActivity screen = open();
			screen.onEmailClick(null);
			// The screen starts a chooser, and the mail intent is carried in the chooser's
			// EXTRA_INTENT.
			Intent chooser = waitForActivity(screen);
			assertNotNull(chooser);
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("ap@acme.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals("Statement for Acme Ltd: " + format.format(280) + " due", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			// The attachment is read back from the file the stream URI points to.
			File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertEquals("statement.pdf", pdf.getName());
			// ISO-8859-1 maps every byte to one char, so the text checks work on the raw PDF
			// bytes.
			String made = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
			assertTrue(made.startsWith("%PDF"));
			// The PDF must carry the customer name, the charges of 230 and the balance of 280.
			assertTrue(made, made.contains("Acme Ltd") && made.contains(format.format(230)) && made.contains(format.format(280)));

			screen.onPreviewPDFClick(null);
			// Preview also goes through a chooser, which wraps an ACTION_VIEW intent of type
			// application/pdf.
			Intent open = waitForActivity(screen).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("application/pdf", open.getType());
		} finally {
			// The server is stopped in finally, so a failed assertion still releases it.
			server.stop();
		}
	}

	/** The stand-in chosen as the README says: its address in the PDF service preference. */
	private static void usePdfService(String url) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The preference key is used as it stands. commit writes synchronously, so the screen
		// opened next reads the address.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("024176B3DB84260E670EEECD3C2C07D2", url).commit();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper on each try.
	 * Returns the latest toast text, or the empty string if no toast appeared.
	 */
	private static String waitForMessage(CustomerStatementActivity screen) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.getLatestToast() != null) {
				return ShadowToast.getTextOfLatestToast();
			}
			sleep();
		}
		return "";
	}

	/**
	 * Same polling as waitForMessage, but for the next started activity; returns null after 200
	 * tries.
	 */
	private static Intent waitForActivity(CustomerStatementActivity screen) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(screen).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			sleep();
		}
		return null;
	}

	/**
	 * Counts the options menu items by calling onCreateOptionsMenu on a fresh RoboMenu.
	 */
	private static int menuSize(CustomerStatementActivity screen) {
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu.size();
	}

	/**
	 * Restores the interrupt flag instead of dropping it, so an interrupted test thread still sees
	 * it.
	 */
	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
