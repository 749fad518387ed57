/*
 * Tests the sales list screen. openList starts it for one type, with that type's default criteria
 * in the intent and the filter preference flag off. rowText renders a row from the unwrapped
 * adapter and reads one of its fields. The tests cover type filtering, row contents and header
 * buttons, text search, the GetPro screen opened for purchase types, past-due colouring with the
 * customer aging report, and the add menu of the list of all sales.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.ui.GetPro;
import com.ixnelio.android.mobilebiz.trial.ui.SalesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportSalesActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {

	static SalesActivity openList(String type) {
		// With usefilterpreference false, the list is given the criteria built by defaultCriteria
		// for the type.
		Intent intent = new Intent().putExtra("transactiontype", type).putExtra("usefilterpreference", false)
				.putExtra("criteria", AppUtils.defaultCriteria(type));
		return Robolectric.buildActivity(SalesActivity.class, intent).setup().get();
	}

	static String rowText(SalesActivity list, int position, int viewId) {
		// A fresh row view is built on each call, with the list view as its parent.
		View row = list.getUnwrappedAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	@Test
	public void invoicesListShowsOnlyInvoicesWithNumberStatusAndTotal() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 50, true);
		// Two taxable Widgets at 50 with 10% tax give 100 plus 10 tax, the 110 asserted below; the
		// estimate stays out of the invoice list.
		SalesData.transaction("invoice", acme, 10, 2, widget);
		SalesData.transaction("estimate", acme, 0, 1, widget);

		SalesActivity list = openList("invoice");

		assertEquals("Invoices", list.getTitle().toString());
		ListAdapter rows = list.getUnwrappedAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("INV-0001 - Open", rowText(list, 0, R.id.tran_tranid));
		assertEquals("Acme", rowText(list, 0, R.id.tran_entityid));
		assertEquals("110", rowText(list, 0, R.id.tran_totalamt));

		// Each button over the list does what it says: the options, a new invoice, a new quote
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(list.findViewById(android.R.id.content), buttons);
		java.util.ArrayList<String> done = new java.util.ArrayList<String>();
		for (android.widget.Button button : buttons) {
			// Resetting dialogs and consuming the started intent each turn means each entry
			// records only what that button opened: a transaction type, a dialog title, or
			// nothing.
			org.robolectric.shadows.ShadowDialog.reset();
			button.performClick();
			Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
			android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			done.add(button.getText() + ": " + (opened != null ? opened.getStringExtra("transactiontype")
					: options != null ? Shadows.shadowOf((android.app.AlertDialog) options).getTitle() : "nothing"));
		}
		// The expected text also fixes the order in which the buttons are found.
		assertEquals("[Options: Options, New invoice: invoice, New quote: estimate]", done.toString());
	}

	@Test
	public void searchTextNarrowsTheList() {
		long acme = SalesData.customer("Acme");
		long bolt = SalesData.customer("Bolt Ltd");
		long widget = SalesData.item("Widget", 5, false);
		SalesData.transaction("estimate", acme, 0, 1, widget);
		SalesData.transaction("estimate", bolt, 0, 1, widget);

		SalesActivity list = openList("estimate");
		assertEquals(2, list.getUnwrappedAdapter().getCount());

		// The query runs through the adapter's filter provider; lower-case bolt still matches Bolt
		// Ltd, and only that row remains.
		list.adapter.getFilterQueryProvider().runQuery("bolt");
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		assertEquals("Bolt Ltd", rowText(list, 0, R.id.tran_entityid));
	}

	@Test
	public void purchaseTypesNeedTheProEdition() {
		SalesActivity list = openList("purchaseorder");

		// Opening a purchase-order list starts GetPro with the type as trantype and finishes the
		// list.
		Intent next = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(GetPro.class.getName(), next.getComponent().getClassName());
		assertEquals("purchaseorder", next.getStringExtra("trantype"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void pastDueOpenInvoicesShowRedAndOwedClosedOnesNeither() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 50, false);
		long open = SalesData.transaction("invoice", acme, 0, 1, widget);
		// One unit at 50 stays open, two units (100) are closed below, and both get the same past
		// due date.
		long closed = SalesData.transaction("invoice", acme, 0, 2, widget);
		for (long id : new long[] { open, closed }) {
			ContentValues due = new ContentValues();
			due.put("_id", id);
			due.put("tranduedate", System.currentTimeMillis() - 40L * 86400000L);
			SalesData.store().updateTransaction(due);
		}
		SalesData.store().closeTransaction(0, closed);

		SalesSearchFilter criteria = new SalesSearchFilter(AppUtils.defaultCriteria("invoice"));
		// Adding tranduedate to the shown columns puts the due date into each row's optional area.
		criteria.setCols("tranduedate");
		SalesActivity list = Robolectric.buildActivity(SalesActivity.class, new Intent().putExtra("transactiontype", "invoice")
				.putExtra("usefilterpreference", false).putExtra("criteria", criteria.toJson())).setup().get();
		int red = list.getResources().getColor(R.color.red);
		for (int i = 0; i < 2; i++) {
			View row = list.getUnwrappedAdapter().getView(i, null, list.getListView());
			// The due value is the second child of the first entry in the optional row.
			android.view.ViewGroup dueRow = (android.view.ViewGroup) ((android.view.ViewGroup) row.findViewById(R.id.tran_optional_row)).getChildAt(0);
			boolean isRed = ((TextView) dueRow.getChildAt(1)).getCurrentTextColor() == red;
			// A row must be red exactly when its number-and-status text ends in Open.
			assertEquals(rowText(list, i, R.id.tran_tranid), rowText(list, i, R.id.tran_tranid).endsWith("Open"), isRed);
		}

		BackupTest.runTasksAtOnce();
		ReportSalesActivity aging = Robolectric.buildActivity(ReportSalesActivity.class, new Intent().putExtra("sales_type", "customer_aging"))
				.setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		String html = Shadows.shadowOf((WebView) aging.findViewById(R.id.rpt_view)).getLastLoadDataWithBaseURL().data;
		// The aging total is 50, the open invoice alone; the closed invoice's 100 is left out.
		assertTrue(html, html.contains("<tr class=\"total\"><td>Total</td><td class=\"n\">50</td>")); // owed: the open one
	}

	@Test
	public void addFromTheListOfAllSalesOpensTheChosenType() {
		// No type extra and defaultCriteria(null) open the list of all sales.
		Intent all = new Intent().putExtra("usefilterpreference", false).putExtra("criteria", AppUtils.defaultCriteria(null));
		SalesActivity list = Robolectric.buildActivity(SalesActivity.class, all).setup().get();
		for (String type : new String[] { "Invoice", "Cash sale" }) {
			Shadows.shadowOf(list).clickMenuItem(R.id.menu_add);
			android.app.AlertDialog add = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			CharSequence[] labels = Shadows.shadowOf(add).getItems();
			// Items are looked up by label, so their order does not matter; a missing label gives
			// -1.
			int position = java.util.Arrays.asList(labels).indexOf(type);
			Shadows.shadowOf(add).clickOnItem(position);
			Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
			assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesBodyActivity", opened.getComponent().getClassName());
			// Invoice must open the body screen as invoice, and Cash sale as cashsale.
			assertEquals("Invoice".equals(type) ? "invoice" : "cashsale", opened.getStringExtra("transactiontype"));
		}
	}
}
