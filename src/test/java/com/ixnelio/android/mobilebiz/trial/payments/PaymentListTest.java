/*
 * Tests the payments screen of an invoice: its list and totals, opening and deleting a payment,
 * and sending a receipt as a PDF by email, as an SMS or as printed HTML. Each test starts from an
 * invoice of 100 for a customer with an email address and a phone number, paid with 30 and then
 * 20.5. contextItem drives the context menu actions with a row position and a payment id. Receipts
 * are built in the background, so nextStarted idles the main looper until the screen starts its
 * chooser.
 */
package com.ixnelio.android.mobilebiz.trial.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.PdfServer;
import com.ixnelio.android.mobilebiz.trial.ui.PaymentsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentListTest {
	private ReportDatabase2 store;
	private long invoiceId;
	/**
	 * Id of the payment of 30, which the tests act on as the row at position 2.
	 */
	private long firstPayment;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues contact = new ContentValues();
		contact.put("entityid", "Acme");
		contact.put("email", "pay@acme.test");
		contact.put("phone", "5550101");
		contact.put("iscustomer", 1);
		long customerId = store.addContact(contact);
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoice.put("entity", customerId);
		invoice.put("tranamount", 100.0);
		invoiceId = store.insertTransaction(invoice, false);
		firstPayment = pay(30.0);
		pay(20.5);
	}

	/**
	 * Links the payment to the invoice through linkid; the memo, check followed by the amount, is
	 * the text the list row shows.
	 */
	private long pay(double amount) {
		ContentValues values = new ContentValues();
		values.put("linkid", invoiceId);
		values.put("tranamount", amount);
		values.put("tranmemo", "check " + amount);
		return store.insertPayment(values, store.getCompanySettings());
	}

	private PaymentsActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentsActivity.class).putExtra("transaction", invoiceId).putExtra("action", 1);
		return Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
	}

	/**
	 * The screen reads the position and row id from the context item's menu info, so this item
	 * returns an AdapterContextMenuInfo with no target view.
	 */
	private static RoboMenuItem contextItem(int id, final int position, final long rowId) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, rowId);
			}
		};
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the screen starts an activity (background tasks post back). */
	private static Intent nextStarted(Activity screen) throws InterruptedException {
		// Up to 300 rounds of idling plus a 50 ms sleep, about 15 seconds, before giving up with
		// null; the sleep gives background threads time to post their results.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Robolectric's AssetManager.list gives nested paths, so the default payment template is put in
	 * place here the way installDefaultTemplates does on a device.
	 */
	private static void installPaymentTemplate() throws java.io.IOException {
		// Copies the four files of the default payment template from the assets into the app's
		// templates folder, so building a receipt finds them.
		File folder = new File(AppUtils.getTemplatesDir(RuntimeEnvironment.getApplication()), "default-payment");
		folder.mkdirs();
		for (String name : new String[] { "output.html", "output-local.html", "template.html", "template.xml" }) {
			AppUtils.copyToFile(RuntimeEnvironment.getApplication().getAssets().open("templates/print/default-payment/" + name), new File(folder, name));
		}
	}

	@Test
	public void paymentsOfAnInvoiceShowWithTotalsAndADeleteUpdatesThem() {
		PaymentsActivity screen = open();
		ListView list = screen.getListView();
		// Due is the invoice's 100, paid is 30 + 20.5 = 50.5, and the balance is 100 − 50.5 =
		// 49.5.
		assertEquals(3, list.getCount()); // totals row + 2 payments
		java.text.DecimalFormat number = screen.numberFormat;
		assertEquals(number.format(100), text(screen, R.id.pay_totaldue));
		assertEquals(number.format(50.5), text(screen, R.id.pay_totalpaid));
		assertEquals(number.format(49.5), text(screen, R.id.pay_balance));
		// Position 2 therefore holds the earlier payment of 30 along with its memo.
		android.view.View row = list.getAdapter().getView(2, null, list); // newest first
		assertEquals(number.format(30), ((TextView) row.findViewById(R.id.text2)).getText().toString());
		assertEquals("check 30.0", ((TextView) row.findViewById(R.id.text4)).getText().toString());

		shadowOf(list).performItemClick(2);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		// The edit intent is read under payment, with id as a fallback extra name.
		assertEquals(firstPayment, edit.getLongExtra("payment", edit.getLongExtra("id", -1)));

		// Context item 5 on the first payment removes it: the list loses a row, paid drops to 20.5
		// on screen and in the store, and the balance becomes 100 − 20.5 = 79.5.
		screen.onContextItemSelected(contextItem(5, 2, firstPayment));
		assertEquals(2, screen.getListView().getCount());
		assertEquals(number.format(20.5), text(screen, R.id.pay_totalpaid));
		assertEquals(20.5, store.getAmountPaid(invoiceId), 0.001);
		assertEquals(number.format(79.5), text(screen, R.id.pay_balance));

		screen.findViewById(R.id.pay_addbtn).performClick();
		// The add button starts a new payment for the same invoice.
		assertEquals(invoiceId, shadowOf(screen).getNextStartedActivity().getLongExtra("transaction", 0));
	}

	@Test
	public void aPaymentReceiptIsMadeAsPdfAndEmailedThenNoted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port, which getPort reads back; stopping the server
		// in finally keeps a failed assertion from leaving it running.
		PdfServer server = new PdfServer(0);
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getPort() + "/pdf";
			// a plain start with the stand-in's address in the PDF service preference (README)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("024176B3DB84260E670EEECD3C2C07D2", url).commit();
			// With this company setting on, the screen asks after the email whether to note it on
			// the invoice.
			store.getCompanySettings().saveSetting("co_notes_afteremail", "1");

			installPaymentTemplate();
			PaymentsActivity screen = open();
			// Context item 3 builds a PDF through the server and offers it in a send chooser
			// addressed to the customer's email.
			screen.onContextItemSelected(contextItem(3, 2, firstPayment));
			Intent chooser = nextStarted(screen);
			assertNotNull(chooser);
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("pay@acme.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			String made = AppUtils.readFile(pdf);
			assertTrue(made.startsWith("%PDF"));
			// The PDF must carry the receipt number PAY-1 and the formatted amount of 30.
			assertTrue(made, made.contains("PAY-1") && made.contains(screen.numberFormat.format(30)));

			// Returning from the chooser brings up the note question; confirming it writes a note
			// whose refid is the invoice id.
			shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
			AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
			note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Cursor notes = store.getReadableDatabase().rawQuery("SELECT note FROM note WHERE refid = ?", new String[] { String.valueOf(invoiceId) });
			assertTrue(notes.moveToFirst());
			assertTrue(notes.getString(0).startsWith("Emailed PDF"));
			notes.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void receiptBySmsFillsTheDefaultTextForTheCustomerPhone() throws Exception {
		PaymentsActivity screen = open();
		// Context item 4 opens an SMS to the customer's phone, with a body taken from the
		// customerpayment SMS template, which has a default text.
		screen.onContextItemSelected(contextItem(4, 2, firstPayment));
		Intent chooser = nextStarted(screen);
		Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms:5550101", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Thank you for your payment " + screen.numberFormat.format(30) + " (PAY-"));
		assertTrue(AppUtils.isNotEmpty(store.getSmsTemplate("customerpayment", store.getCompanySettings())));
	}

	@Test
	public void printedReceiptIsWrittenAsHtmlAndOpened() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installPaymentTemplate();
		PaymentsActivity screen = open();
		// Context item 2 writes the receipt as HTML from the installed template into a
		// customerpayment folder, as pay-1.html, and offers it to a viewer.
		screen.onContextItemSelected(contextItem(2, 2, firstPayment));
		Intent chooser = nextStarted(screen);
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", view.getType());
		File html = new File(view.getData().getPath());
		assertTrue(html.getPath().endsWith("customerpayment/pay-1.html"));
		assertTrue(AppUtils.readFile(html).contains("PAY-1"));
	}
}
