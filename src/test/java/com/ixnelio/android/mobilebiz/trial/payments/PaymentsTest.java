/*
 * Robolectric tests of recording payments against a sales customer. setUp stores one customer and
 * a 100.00 invoice, and each test opens a payment screen through an intent that names the customer
 * or the transaction, acts on that screen, then checks the invoice's balance due and the stored
 * payment rows. The tests cover applying a payment to an open invoice, saving with nothing ticked,
 * creating and then editing a payment on one sale, the PayPal Here hand-off and its return URL,
 * and listing the receipts linked to a purchase order.
 */
package com.ixnelio.android.mobilebiz.trial.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PayPalResultActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PaymentAddActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PaymentEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReceiptsAndBillsActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * These fields are reset by setUp before every test, so each test starts from one customer and
	 * one invoice.
	 */
	private ReportDatabase2 store;
	private long customerId;
	private long invoiceId;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues contact = new ContentValues();
		contact.put("entityid", "Acme");
		contact.put("iscustomer", 1);
		// The returned contact id becomes the entity of every sale and the "customer" extra of the
		// payment screen.
		customerId = store.addContact(contact);
		invoiceId = sale("invoice", 100.0, null);
	}

	/**
	 * Stores a transaction of the given type for the setUp customer and returns its id; a non-null
	 * linkId is stored as a string under linkid to tie this transaction to another one, such as an
	 * item receipt to its purchase order.
	 */
	private long sale(String type, double amount, Long linkId) {
		ContentValues values = new ContentValues();
		values.put("trantype", type);
		values.put("entity", customerId);
		values.put("tranamount", amount);
		if (linkId != null) {
			values.put("linkid", String.valueOf(linkId));
		}
		return store.insertTransaction(values, false);
	}

	private PaymentAddActivity acceptPayment() {
		// The customer extra chooses whose open sales the screen lists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentAddActivity.class).putExtra("customer", customerId);
		return Robolectric.buildActivity(PaymentAddActivity.class, intent).setup().get();
	}

	@Test
	public void paymentAppliedToAnOpenInvoiceLowersItsBalance() {
		PaymentAddActivity screen = acceptPayment();
		// The only open sale is the setUp invoice, so the count reads 1.
		assertEquals("1", ((TextView) screen.findViewById(R.id.pay_recordstopay)).getText().toString());
		// each figure stands beside its label
		StringBuilder totals = new StringBuilder();
		// For each figure, the parent row is read with its label in child 0 and its value in child
		// 1.
		for (int id : new int[] { R.id.pay_recordstopay, R.id.pay_balanceamount, R.id.pay_applyamount, R.id.pay_unappliedamount }) {
			android.view.ViewGroup row = (android.view.ViewGroup) screen.findViewById(id).getParent();
			totals.append(((TextView) row.getChildAt(0)).getText()).append(' ').append(((TextView) row.getChildAt(1)).getText()).append(';');
		}
		// The currency sign is stripped so the check does not depend on it; Applied and Unapplied
		// stay blank until an invoice is ticked.
		assertEquals("Open sales 1;Balance due 100.00;Applied ;Unapplied ;", totals.toString().replace("$", ""));
		((CheckBox) screen.findViewById((int) invoiceId + 300000)).performClick();
		// A lone decimal point, as when starting to type ".5", is passed over
		((EditText) screen.findViewById((int) invoiceId + 200000)).setText(".");
		((EditText) screen.findViewById((int) invoiceId + 200000)).setText("40");
		// By this point the invoice's checkbox (id invoice id + 300000) is ticked and its amount
		// field (id invoice id + 200000) holds 40.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));

		// 100 due minus 40 applied leaves 60.
		assertEquals(60.0, store.getBalanceDue(invoiceId), 0.001);
		// After saving, the screen opens the contact on its payments tab.
		Intent shown = shadowOf(screen).getNextStartedActivity();
		assertEquals("payments", shown.getStringExtra("tab"));
		assertEquals(customerId, shown.getLongExtra("contact", 0));
		Cursor c = store.getPaymentsForTransaction(invoiceId);
		assertTrue(c.moveToFirst());
		// No method was picked on this screen, yet the stored payment reads as Cash.
		assertEquals("Cash", c.getString(c.getColumnIndex("name")));
		c.close();
		// A new payment screen shows the reduced balance; the regex keeps only digits and the
		// decimal point.
		assertEquals("60.00", ((TextView) acceptPayment().findViewById(R.id.pay_balanceamount)).getText().toString().replaceAll("[^0-9.]", ""));
	}

	@Test
	public void savingWithNoInvoiceTickedRecordsNothing() {
		PaymentAddActivity screen = acceptPayment();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		assertEquals(100.0, store.getBalanceDue(invoiceId), 0.001);
	}

	@Test
	public void paymentOnOneSaleIsEditedLater() {
		// The intent carries only a transaction and no payment, so the screen starts a new payment
		// on that sale.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentEditActivity.class).putExtra("transaction", invoiceId);
		PaymentEditActivity add = Robolectric.buildActivity(PaymentEditActivity.class, intent).setup().get();
		EditText amount = (EditText) add.findViewById(R.id.pay_amount);
		// The amount field is prefilled with the full balance of 100.
		assertEquals("100", amount.getText().toString());
		amount.setText("25");
		add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
		// 100 minus 25 leaves 75.
		assertEquals(75.0, store.getBalanceDue(invoiceId), 0.001);

		Cursor c = store.getPaymentsForTransaction(invoiceId);
		c.moveToFirst();
		// Only one payment exists on the invoice at this point, so the first row holds its id.
		long paymentId = c.getLong(c.getColumnIndex("_id"));
		c.close();
		// Adding the payment extra to the same intent makes the next screen edit that payment
		// instead of creating one.
		intent.putExtra("payment", paymentId);
		PaymentEditActivity edit = Robolectric.buildActivity(PaymentEditActivity.class, intent).setup().get();
		amount = (EditText) edit.findViewById(R.id.pay_amount);
		assertEquals("25", amount.getText().toString());
		amount.setText("30");
		edit.onSaveClick(null);
		// The edit replaces the old amount rather than adding to it: 100 - 30 = 70, not 100 - 25 -
		// 30 = 45.
		assertEquals(70.0, store.getBalanceDue(invoiceId), 0.001);
		// A payment stored as 0 opens as 0, not as the amount due
		edit = Robolectric.buildActivity(PaymentEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.pay_amount)).setText("0");
		// After saving 0, the screen is rebuilt from the store to read the value back.
		edit.onSaveClick(null);
		edit = Robolectric.buildActivity(PaymentEditActivity.class, intent).setup().get();
		assertEquals("0", ((EditText) edit.findViewById(R.id.pay_amount)).getText().toString());
	}

	@Test
	public void payPalHereHandOffAndItsResultRecordThePayment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentEditActivity.class).putExtra("transaction", invoiceId);
		PaymentEditActivity edit = Robolectric.buildActivity(PaymentEditActivity.class, intent).setup().get();
		// The hand-off intent's data URI carries the paypalhere scheme and an encoded returnUrl
		// query parameter.
		edit.onPayByPaypalClick(null);
		Uri handOff = shadowOf(edit).getNextStartedActivity().getData();
		assertEquals("paypalhere", handOff.getScheme());
		// The regex pulls out the raw returnUrl value, which is URL-encoded inside the hand-off
		// URI, so it is decoded before the prefix check.
		String back = Uri.decode(handOff.toString().replaceAll(".*returnUrl=([^&]*).*", "$1"));
		assertTrue(back.startsWith("mobilebiz://paymentResult/"));

		// The PayPal Here app answers on the return URL with the payment it took.
		Uri result = Uri.parse("mobilebiz://paymentResult/?Type=CreditCard&InvoiceId=INV-1&tnxid=" + invoiceId
				+ "&tnxpayamount=100&tnxpaymethod=0&tnxpaymemo=&tnxdate=" + System.currentTimeMillis());
		// The result activity reads the query: tnxid names the invoice and tnxpayamount is 100, so
		// the balance falls from 100 to 0.
		Robolectric.buildActivity(PayPalResultActivity.class, new Intent(Intent.ACTION_VIEW, result)).setup();
		assertEquals(0.0, store.getBalanceDue(invoiceId), 0.001);
		Cursor c = store.getPaymentsForTransaction(invoiceId);
		c.moveToFirst();
		// payagent records where the payment came from.
		assertEquals("PayPal Here", c.getString(c.getColumnIndex("payagent")));
		c.close();
	}

	@Test
	public void receiptsAndBillsOfAPurchaseOrder() {
		// The purchase order and the item receipt are linked through linkid.
		long po = sale("purchaseorder", 50.0, null);
		long receipt = sale("itemreceipt", 50.0, po);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptsAndBillsActivity.class).putExtra("transaction", po);
		ReceiptsAndBillsActivity screen = Robolectric.buildActivity(ReceiptsAndBillsActivity.class, intent).setup().get();
		ListView list = screen.getListView();
		// There are two rows but only one linked receipt, and the receipt sits at position 1.
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		// Clicking the receipt's row opens it with its id in the "id" extra.
		assertEquals(receipt, opened.getLongExtra("id", 0));
	}
}
