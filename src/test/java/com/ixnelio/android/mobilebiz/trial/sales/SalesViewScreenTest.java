/*
 * Drives the single-transaction view screen through its options menu, checking what it starts and
 * what it writes to the data store. Each test saves records with SalesData, opens the view and
 * rereads status columns after every action. menu rebuilds the options menu on each call, so a
 * check after an action sees the items as the screen would build them then. press refuses items
 * the menu hides, and some tests reopen the view to get the menu a fresh screen builds. Flows
 * covered: memorize, status change, delete, close, unclose and void, receiving and billing orders,
 * conversion and past-due colouring.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.ReceiveItemLinesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReceiveItemsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesPickActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalesViewScreenTest {

	static SalesViewActivity open(long transactionId) {
		return Robolectric.buildActivity(SalesViewActivity.class, new Intent().putExtra("transaction", transactionId)).setup().get();
	}

	/** The view's options menu as the screen builds it now. */
	static Menu menu(SalesViewActivity view) {
		// A PopupMenu anchored on the title supplies an empty Menu instance; onCreateOptionsMenu
		// then fills it as the screen would.
		Menu menu = new PopupMenu(view, view.findViewById(R.id.title_text)).getMenu();
		view.onCreateOptionsMenu(menu);
		return menu;
	}

	static boolean shown(SalesViewActivity view, int itemId) {
		MenuItem item = menu(view).findItem(itemId);
		// An item the screen never added counts as hidden, the same as an invisible one.
		return item != null && item.isVisible();
	}

	/** Presses an item the view's menu shows. */
	static void press(SalesViewActivity view, int itemId) {
		// Fails, with the item id as message, when the item is not visible, then selects it from a
		// newly built menu.
		assertTrue("menu item " + itemId, shown(view, itemId));
		view.onOptionsItemSelected(menu(view).findItem(itemId));
	}

	@Test
	public void viewShowsTheHeaderAndHandsOnStatusAndMemorize() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(invoice);
		assertEquals("Acme", SalesData.shown(view, R.id.tran_customer));
		assertEquals(SalesData.text(invoice, "tranid"), SalesData.shown(view, R.id.title_text));

		// This item is selected directly, without checking the menu, and must start the memorize
		// editor with the record's id and type.
		view.onOptionsItemSelected(new RoboMenuItem(40)); // memorize
		Intent memorize = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.MemorizeEditActivity", memorize.getComponent().getClassName());
		assertEquals(invoice, memorize.getLongExtra("recordid", 0));
		assertEquals("invoice", memorize.getStringExtra("recordtype"));
	}

	@Test
	public void changeStatusOpensThePickerForTheQuote() {
		long quote = SalesData.transaction("estimate", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(quote);
		// Status change starts its picker with the quote's id as the transaction extra.
		view.onOptionsItemSelected(new RoboMenuItem(36));
		Intent status = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesChangeStatusActivity", status.getComponent().getClassName());
		assertEquals(quote, status.getLongExtra("transaction", 0));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheTransaction() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(invoice);
		view.onOptionsItemSelected(new RoboMenuItem(10));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The row still exists while the confirmation is only shown; deletion happens on the
		// positive button.
		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactions WHERE _id = ?", String.valueOf(invoice)));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work before the row count is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactions WHERE _id = ?", String.valueOf(invoice)));
		assertTrue(view.isFinishing()); // back to the list
	}

	@Test
	public void invoiceIsClosedReopenedAndVoidedFromItsEditMenu() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(invoice);
		assertFalse(shown(view, 16)); // no Unclose while open

		press(view, 5); // Close
		DiscountTaxTest.confirm();
		assertEquals("Closed", SalesData.text(invoice, "statusname"));
		// Closing hides both Close and Void on the rebuilt menu.
		assertFalse(shown(view, 5));
		assertFalse(shown(view, 6));
		// A closed invoice's lines screen hides its add-line button; it is visible again after
		// unclosing.
		assertEquals(android.view.View.GONE, SalesData.openLines(invoice).findViewById(R.id.tran_editlinebtn).getVisibility()); // no Add item on its lines

		press(view, 16); // Unclose
		assertEquals("Transaction was opened.", ShadowToast.getTextOfLatestToast());
		assertEquals("Open", SalesData.text(invoice, "statusname"));
		assertEquals(android.view.View.VISIBLE, SalesData.openLines(invoice).findViewById(R.id.tran_editlinebtn).getVisibility());
		press(view, 6); // Void
		DiscountTaxTest.confirm();
		assertEquals("Void", SalesData.text(invoice, "statusname"));
		assertFalse(shown(view, 6));
		assertFalse(shown(view, 10)); // a void invoice is no more deleted
		press(view, 16); // Unclose: the void invoice is open, and a sale, again
		assertEquals("Open", SalesData.text(invoice, "statusname"));
		// The sales summary for a range of today's date counts the reopened invoice as one sale.
		android.database.Cursor sales = SalesData.store().getSalesSummaryCursor(SalesData.store().getCompanySettings().getId(), new java.util.Date(), new java.util.Date());
		assertTrue(sales.moveToFirst());
		assertEquals(1, sales.getInt(sales.getColumnIndexOrThrow("salescount")));
		sales.close();

		// a void cash sale is unclosed the same way
		long sale = SalesData.transaction("cashsale", SalesData.customer("Bolt"), 0, 1, SalesData.item("Gadget", 5, false));
		view = open(sale);
		press(view, 6); // Void
		DiscountTaxTest.confirm();
		press(view, 16); // Unclose
		assertEquals("Transaction was opened.", ShadowToast.getTextOfLatestToast());
		// Unclosing a void cash sale also sets its tranvoid column back to 0.
		assertEquals("0", SalesData.text(sale, "tranvoid"));
	}

	@Test
	public void purchaseOrderIsReceivedOnceWithItsLinesAndBilledOnce() {
		long vendor = SalesData.customer("Bolt Supply");
		long bolt = SalesData.item("Bolt", 2, false);
		long po = SalesData.transaction("purchaseorder", vendor, 0, 3, bolt);
		// count returns the first column of the first row, so this reads the order's single line
		// id, kept as text for the link query below.
		String poLine = String.valueOf(SalesData.count("SELECT _id FROM transactionline WHERE parent = ?", String.valueOf(po)));
		SalesViewActivity view = open(po);
		assertTrue(shown(view, 38)); // Bill PO

		press(view, 37); // Receive PO
		assertEquals("PO was received in full", ShadowToast.getTextOfLatestToast());
		assertEquals("Received", SalesData.text(po, "statusname"));
		// Likewise reads the id of the first item receipt row, created by the receive.
		int receipt = SalesData.count("SELECT _id FROM transactions WHERE trantype = 'itemreceipt'");
		// The receipt line linked to the order line carries the full ordered quantity of 3.
		assertEquals(3, SalesData.count("SELECT quantity FROM transactionline WHERE parent = ? AND linelinkid = ?", String.valueOf(receipt), poLine));
		ReceiveItemsActivity shownReceipt = Robolectric.buildActivity(ReceiveItemsActivity.class,
				new Intent().putExtra("action", 2).putExtra("id", (long) receipt)).setup().get();
		// Action 2 with an id opens the saved receipt; its row at position 1 shows the ordered
		// quantity.
		android.view.View row = shownReceipt.getListView().getAdapter().getView(1, null, shownReceipt.getListView());
		assertEquals(3, Double.parseDouble(((android.widget.TextView) row.findViewById(R.id.ir_line_poqty)).getText().toString()), 0.001);
		// a new receipt finds nothing left to receive on the order
		ReceiveItemsActivity next = Robolectric.buildActivity(ReceiveItemsActivity.class, new Intent().putExtra("action", 1)).setup().get();
		// A new receipt (action 1) asks for an order to pick from; the pick list built from that
		// request is empty because the order is fully received.
		Intent pick = Shadows.shadowOf(next).getNextStartedActivityForResult().intent;
		assertEquals(0, Robolectric.buildActivity(SalesPickActivity.class, pick).setup().get().getListAdapter().getCount());

		view = open(po);
		assertFalse(shown(view, 37));
		press(view, 38); // Bill PO
		long bill = Shadows.shadowOf(view).getNextStartedActivity().getLongExtra("transaction", 0);
		// The started screen's transaction extra is the new bill: a vendorbill whose linkid is the
		// order id.
		assertEquals("vendorbill", SalesData.text(bill, "trantype"));
		assertEquals(String.valueOf(po), SalesData.text(bill, "linkid"));
		// Received plus billed gives Closed, and Bill PO then disappears from a freshly opened
		// view.
		assertEquals("Closed", SalesData.text(po, "statusname")); // received and billed
		assertFalse(shown(open(po), 38));
		// its receipt changed stays closed, deleted leaves it billed with the items to receive
		Shadows.shadowOf(shownReceipt.getListView()).performItemClick(1);
		Intent edit = Shadows.shadowOf(shownReceipt).getNextStartedActivityForResult().intent;
		ReceiveItemLinesActivity line = Robolectric.buildActivity(ReceiveItemLinesActivity.class, edit).setup().get();
		line.onDoneClick(null);
		Shadows.shadowOf(shownReceipt).receiveResult(edit, android.app.Activity.RESULT_OK, Shadows.shadowOf(line).getResultIntent());
		assertEquals("Closed", SalesData.text(po, "statusname"));
		// Deleting the receipt from its edit dialog drops the order back to Billed, hiding Bill PO
		// and showing item 43.
		shownReceipt.onEditClick(null);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Delete
		DiscountTaxTest.confirm();
		assertEquals("Billed", SalesData.text(po, "statusname"));
		view = open(po);
		assertTrue(shown(view, 43));
		assertFalse(shown(view, 38));

		// billed first: still to receive, billed no more; then received in full, closed
		long po2 = SalesData.transaction("purchaseorder", vendor, 0, 3, bolt);
		// Billing before receiving leaves the order Billed; a later full receive then closes it,
		// after which neither Receive PO nor Bill PO is shown.
		press(open(po2), 38);
		assertEquals("Billed", SalesData.text(po2, "statusname"));
		view = open(po2);
		assertFalse(shown(view, 38));
		assertTrue(shown(view, 43)); // Receive items
		press(view, 37); // Receive PO
		assertEquals("Closed", SalesData.text(po2, "statusname"));
		view = open(po2);
		assertFalse(shown(view, 37));
		assertFalse(shown(view, 38));
	}

	@Test
	public void convertedQuoteAndOrderShowWhatTheyBecameAndConvertNoMore() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 10, false);
		long quote = SalesData.transaction("estimate", acme, 0, 1, widget);
		long order = SalesData.transaction("salesorder", acme, 0, 1, widget);
		SalesViewActivity view = open(quote);
		// Item 18 stays hidden until the quote has been converted.
		assertFalse(shown(view, 18));
		press(view, 14); // Convert to invoice
		// The conversion starts the new invoice's screen, whose transaction extra gives the
		// invoice id.
		long invoice = Shadows.shadowOf(view).getNextStartedActivity().getLongExtra("transaction", 0);

		view = open(quote);
		// Item 18's title embeds the resulting invoice's tranid in parentheses, and items 13, 14
		// and 15 all become hidden.
		assertEquals("Converted to (" + SalesData.text(invoice, "tranid") + ")", menu(view).findItem(18).getTitle().toString());
		assertTrue(shown(view, 18));
		assertFalse(shown(view, 13));
		assertFalse(shown(view, 14));
		assertFalse(shown(view, 15));

		view = open(order);
		// A sales order offers both conversions; after converting to a cash sale, neither remains
		// and item 18 opens the sale by its id.
		assertTrue(shown(view, 14));
		press(view, 15); // Convert to cash sale
		long sale = Shadows.shadowOf(view).getNextStartedActivity().getLongExtra("transaction", 0);
		view = open(order);
		assertFalse(shown(view, 14));
		assertFalse(shown(view, 15));
		press(view, 18); // Converted to
		assertEquals(sale, Shadows.shadowOf(view).getNextStartedActivity().getLongExtra("transaction", 0));
	}

	@Test
	public void pastDueDateShowsRedInTheViewWhileTheTransactionIsOpen() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 10, false);
		// open ones first, then a converted quote and a closed invoice
		String[] types = { "invoice", "salesorder", "purchaseorder", "vendorbill", "estimate", "estimate", "invoice" };
		long[] ids = new long[types.length];
		for (int i = 0; i < types.length; i++) {
			ids[i] = SalesData.transaction(types[i], acme, 0, 1, widget);
			ContentValues due = new ContentValues();
			due.put("_id", ids[i]);
			// The due date is set 40 × 86400000 = 3,456,000,000 ms before now, so every record is
			// past due.
			due.put("tranduedate", System.currentTimeMillis() - 40L * 86400000L);
			SalesData.store().updateTransaction(due);
		}
		SalesData.store().convertToInvoice(0, ids[5]);
		SalesData.store().closeTransaction(0, ids[6]);
		for (int i = 0; i < types.length; i++) {
			TextView dueDate = (TextView) open(ids[i]).findViewById(R.id.tran_duedate);
			// Red is expected exactly for indexes 0 to 4; the message names the type and status of
			// a failing case.
			assertEquals(types[i] + " " + SalesData.text(ids[i], "statusname"), i < 5, dueDate.getCurrentTextColor() == Color.RED);
		}
	}
}
