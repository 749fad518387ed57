/*
 * Tests the contact's sales and payments tabs and the unpaid-invoice reminders under Robolectric,
 * all over one fixture built in setUp. Each test gets one customer, an invoice of 500 due in two
 * days, an estimate of 80 due in one day, and a payment of 320 linked to the invoice. The
 * transactions and payments are inserted straight into the tables through the writable database
 * rather than through a store method. Each test opens an activity with the customer id or a
 * reminder range as extras and checks what its list and totals show.
 */
package com.ixnelio.android.mobilebiz.trial.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.CustomerPaymentsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomerSalesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.RemindersActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact view's sales and payments tabs (balance), and the dashboard's unpaid-invoice
 * reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTabsTest {
	/**
	 * Milliseconds in a day, 24 * 60 * 60 * 1000, used to set due dates relative to now.
	 */
	private static final long DAY = 86400000L;
	private ReportDatabase2 store;
	private long companyId;
	private long customerId;
	private long invoiceId;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		companyId = store.getCompanySettings().getCompanyId();
		ContentValues contact = new ContentValues();
		contact.put("entityid", "Acme Corp");
		contact.put("iscustomer", 1);
		customerId = store.addContact(contact);
		// Only the invoice id is kept: the payment links to it, and the tests look for it in the
		// lists.
		invoiceId = addSale("invoice", "INV-0001", 500, System.currentTimeMillis() + 2 * DAY);
		addSale("estimate", "EST-0001", 80, System.currentTimeMillis() + DAY);
		ContentValues payment = new ContentValues();
		payment.put("companyid", companyId);
		payment.put("entity", customerId);
		payment.put("linkid", invoiceId);
		payment.put("tranamount", 320.0);
		payment.put("trandate", System.currentTimeMillis());
		// Leaves 500 - 320 = 180 still owed on the invoice, which the payments tab and the
		// reminders test depend on.
		store.getWritableDatabase().insert("payment", null, payment);
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. The sale
	 * date is always now, and only the due date varies.
	 */
	private long addSale(String type, String number, double amount, long due) {
		ContentValues sale = new ContentValues();
		sale.put("companyid", companyId);
		sale.put("trantype", type);
		sale.put("tranid", number);
		sale.put("entity", customerId);
		sale.put("tranamount", amount);
		sale.put("trandate", System.currentTimeMillis());
		sale.put("tranduedate", due);
		return store.getWritableDatabase().insert("transactions", null, sale);
	}

	@Test
	public void salesTabListsTheCustomersSalesAndOpensOne() {
		CustomerSalesActivity tab = Robolectric.buildActivity(CustomerSalesActivity.class,
				new Intent().putExtra("entity", customerId)).setup().get();
		// Both the invoice and the estimate are this customer's sales, so the adapter holds 2
		// rows.
		assertEquals(2, tab.getListAdapter().getCount());
		ListView rows = tab.getListView();
		int invoiceRow = -1;
		// The search starts at position 1 and keeps the last position whose id matches the
		// invoice. If none matches, invoiceRow stays -1.
		for (int i = 1; i < rows.getCount(); i++) {
			if (rows.getItemIdAtPosition(i) == invoiceId) {
				invoiceRow = i;
			}
		}
		rows.performItemClick(null, invoiceRow, invoiceId);
		Intent opened = shadowOf(tab).getNextStartedActivity();
		assertEquals(invoiceId, opened.getLongExtra("transaction", 0));
	}

	@Test
	public void paymentsTabShowsPaymentsAndBalance() {
		CustomerPaymentsActivity tab = Robolectric.buildActivity(CustomerPaymentsActivity.class,
				new Intent().putExtra("entity", customerId)).setup().get();
		// Only the one payment is listed, and its row carries the invoice number under the
		// TNX_TRANID column.
		assertEquals(1, tab.getListAdapter().getCount());
		Cursor row = (Cursor) tab.getListAdapter().getItem(0);
		assertEquals("INV-0001", row.getString(row.getColumnIndex("TNX_TRANID")));
		// The totals are worked from the fixture: 500 due, 320 paid, and a balance of 500 - 320 =
		// 180. The estimate's 80 is not counted in the amount due.
		assertEquals("500", ((TextView) tab.findViewById(R.id.customerview_totaldue)).getText().toString());
		assertEquals("320", ((TextView) tab.findViewById(R.id.customerview_totalpaid)).getText().toString());
		assertEquals("180", ((TextView) tab.findViewById(R.id.customerview_balance)).getText().toString());
	}

	@Test
	public void remindersListTheUnpaidInvoiceDueThisWeek() {
		RemindersActivity reminders = Robolectric.buildActivity(RemindersActivity.class,
				new Intent().putExtra("type", 3).putExtra("range", "d+7")).setup().get();
		assertEquals(1, reminders.getListAdapter().getCount());
		Cursor row = (Cursor) reminders.getListAdapter().getItem(0);
		assertEquals("INV-0001", row.getString(row.getColumnIndex("tranid")));
		assertEquals("Acme Corp", row.getString(row.getColumnIndex("entityid")));

		// A second payment of 180 brings the paid amount to 320 + 180 = 500, so a freshly built
		// reminders screen must list nothing.
		ContentValues rest = new ContentValues();
		rest.put("companyid", companyId);
		rest.put("entity", customerId);
		rest.put("linkid", invoiceId);
		rest.put("tranamount", 180.0);
		store.getWritableDatabase().insert("payment", null, rest);
		reminders = Robolectric.buildActivity(RemindersActivity.class,
				new Intent().putExtra("type", 3).putExtra("range", "d+7")).setup().get();
		assertEquals(0, reminders.getListAdapter().getCount());
	}
}
