/*
 * Tests the sales summary screens against data seeded in setUp: two customers with sales this year
 * and last year, a partial payment, a voided invoice and an estimate. Each test opens the sales
 * screen by sales_type and reads the HTML of its WebView, checking per-year and per-month totals,
 * sorting by balance, export to a file and sending that file by email.
 */
package com.ixnelio.android.mobilebiz.trial.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportSalesActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SummaryReportTest {
	private ReportDatabase2 store;
	/**
	 * The current year at construction; every seeded sale is dated January 15, so this year's
	 * sales fall in January and the first quarter.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void setUp() {
		BackupTest.runTasksAtOnce();
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long annId = customer("Ann");
		long bobId = customer("Bob");
		// The invoice id is kept so the payment can be linked to it.
		long invoice = sale("invoice", annId, year, 300, 20, null);
		ContentValues pay = new ContentValues();
		pay.put("entity", annId);
		pay.put("linkid", invoice);
		pay.put("tranamount", 100);
		store.insertPayment(pay, store.getCompanySettings());
		sale("cashsale", bobId, year, 50, 0, null);
		sale("invoice", bobId, year - 1, 80, 0, null);
		// A voided invoice: its 999 must appear in no total.
		sale("invoice", annId, year, 999, 0, 1);
		// An estimate: its 500 is not counted as a sale either.
		sale("estimate", annId, year, 500, 0, null);
	}

	private long customer(String name) {
		ContentValues values = new ContentValues();
		values.put("entityid", name);
		return store.addContact(values);
	}

	/**
	 * tax and isVoid go in as given, so a null isVoid marks an ordinary sale; the new
	 * transaction's id is returned.
	 */
	private long sale(String type, long customer, int y, double amount, double tax, Integer isVoid) {
		Calendar cal = Calendar.getInstance();
		cal.set(y, Calendar.JANUARY, 15);
		ContentValues values = new ContentValues();
		values.put("trantype", type);
		values.put("entity", customer);
		values.put("trandate", cal.getTimeInMillis());
		values.put("tranamount", amount);
		values.put("trantaxamt", tax);
		values.put("tranvoid", isVoid);
		return store.insertTransaction(values, false);
	}

	private ReportSalesActivity open(String type) {
		ReportSalesActivity screen = Robolectric.buildActivity(ReportSalesActivity.class,
				new Intent().putExtra("sales_type", type)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String page(ReportSalesActivity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.rpt_view)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Cells are joined with no gap, so a contains check proves the amounts sit side by side in
	 * this order; integers print without decimals, so the report must show whole amounts that way.
	 */
	private static String row(Object... cells) {
		StringBuilder b = new StringBuilder();
		for (Object cell : cells) {
			b.append("<td class=\"n\">").append(cell).append("</td>");
		}
		return b.toString();
	}

	@Test
	public void salesByYearShowsSalesPaidAndBalanceOfEachYear() {
		String html = page(open("sales_by_year"));
		// This year: sales 300 + 50 = 350, paid 100 + 50 = 150 because the cash sale counts as
		// paid, balance 200, tax 20, two sales. Last year: 80, 0, 80, 0, one sale. Totals: 430,
		// 150, 280, 20, 3.
		assertTrue(html, html.contains(">" + year + "</a></td>" + row(350, 150, 200, 20, 2)));
		assertTrue(html, html.contains(">" + (year - 1) + "</a></td>" + row(80, 0, 80, 0, 1)));
		assertTrue(html, html.contains("<td>Total</td>" + row(430, 150, 280, 20, 3)));
	}

	@Test
	public void salesByMonthOfTheFirstQuarterShowsJanuary() {
		ReportSalesActivity screen = Robolectric.buildActivity(ReportSalesActivity.class, new Intent().putExtra("sales_type", "sales_by_month")
				.putExtra("year", String.valueOf(year)).putExtra("quarter", "1")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String html = page(screen);
		// Quarter 1 of this year lists its months, and January carries all of this year's figures.
		assertTrue(html, html.contains(">JANUARY</a></td>" + row(350, 150, 200, 20, 2)));
	}

	@Test
	public void sortingByBalanceOrdersTheCustomersBothWays() {
		ReportSalesActivity screen = open("sales_by_customer");
		WebView view = (WebView) screen.findViewById(R.id.rpt_view);
		// The WebView client is given a sort link as if the page had been tapped. With balances
		// Ann 200 and Bob 0, an empty direction puts Bob first; asc puts Ann first, and the header
		// then shows desc.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mobilebiz://reportLinks?SORTCOLUMN|balance|");
		shadowOf(Looper.getMainLooper()).idle();
		String html = page(screen);
		assertTrue(html, html.indexOf(">Bob<") < html.indexOf(">Ann<"));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mobilebiz://reportLinks?SORTCOLUMN|balance|asc");
		shadowOf(Looper.getMainLooper()).idle();
		html = page(screen);
		assertTrue(html, html.indexOf(">Ann<") < html.indexOf(">Bob<"));
		// the sorted column is marked by an arrow, not by the word asc or desc
		assertTrue(html, html.contains("class=\"dir desc\"") && !html.contains(">desc<"));
	}

	@Test
	public void exportWritesTheRowsAndEmailSendsTheFile() throws Exception {
		ReportSalesActivity screen = open("sales_by_customer");
		screen.onOptionsItemSelected(new RoboMenuItem(5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Report was saved to sdcard.", ShadowToast.getTextOfLatestToast());
		// Exactly one file is expected in the report folder, the one just written.
		File[] files = AppUtils.getReportFolder(screen, screen.sessionState).listFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// Tab-separated: a header, one line per customer with this year's figures (Bob's 50 is
		// fully paid), and a totals line whose first cell is empty.
		assertTrue(text, text.contains("Customer\tSales\tPayment\tBalance\tTax\t#\nAnn\t300\t100\t200\t20\t1\nBob\t50\t50\t0\t0\t1\n\t350\t150\t200\t20\t2"));

		screen.onOptionsItemSelected(new RoboMenuItem(8));
		shadowOf(Looper.getMainLooper()).idle();
		// Email is sent as ACTION_SEND, with the exported file as the stream and a subject that
		// names the report.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("MobileBiz Report: Sales By Customer ("));
		assertEquals(Uri.fromFile(files[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
