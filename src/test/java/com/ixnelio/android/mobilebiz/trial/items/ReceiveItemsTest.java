/*
 * Drives receiving stock against a purchase order through the screens, then checks stock and order
 * status in the app's data store. Every test starts from the same order, set up before it: 10
 * lamps at 5.25 and 4 bulbs at 1 from one vendor. receivePart walks the picking screen, the
 * receipt list and the line editor to receive 6 of the lamps, and the first two tests build on the
 * receipt it returns. The third test uses the table form on its own, where only ticked lines are
 * received.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ItemReceiptEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReceiveItemLinesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ReceiveItemsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesPickActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiveItemsTest {

	/**
	 * Data store of the running test application; the helpers read on-hand quantities and order
	 * status straight from it.
	 */
	private ReportDatabase2 store;
	/**
	 * Row ids of the two items and the purchase order, set before each test.
	 */
	private long lamp, bulb, po;

	@Before
	public void purchaseOrder() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		lamp = item("Lamp");
		bulb = item("Bulb");
		ContentValues vendor = new ContentValues();
		vendor.put("entityid", "Lamps Inc");
		vendor.put("isvendor", 1);
		ContentValues header = new ContentValues();
		header.put("trantype", "purchaseorder");
		header.put("entity", store.addContact(vendor));
		// po must be assigned before the calls to line, which read it as the parent of each line.
		po = store.insertTransaction(header, false);
		// These lines give the totals the receipt screen is expected to show: 10 × 5.25 = 52.5
		// plus 4 × 1 = 4, an amount of 56.5 over a quantity of 14.
		line(lamp, 10, 5.25);
		line(bulb, 4, 1);
	}

	private long item(String name) {
		ContentValues v = new ContentValues();
		v.put("itemid", name);
		return store.insertItem(v);
	}

	private void line(long item, double qty, double rate) {
		ContentValues v = new ContentValues();
		v.put("parent", po);
		v.put("item", item);
		v.put("quantity", qty);
		v.put("rate", rate);
		store.addTransactionLine(store.getCompanySettings(), v);
	}

	/**
	 * Reads the onhand column of the item's row; the cursor is closed in finally even when the
	 * read throws.
	 */
	private double onHand(long item) {
		Cursor c = store.getItem(item);
		try {
			c.moveToFirst();
			return AppUtils.getDouble(c, "onhand");
		} finally {
			c.close();
		}
	}

	/**
	 * Turns the order's numeric transtatus into its display name through the store, so the tests
	 * compare names such as Open and Received.
	 */
	private String poStatus() {
		Cursor c = store.getTransaction(po);
		try {
			c.moveToFirst();
			return store.getStatusName(AppUtils.getInt(c, "transtatus"));
		} finally {
			c.close();
		}
	}

	/** New receipt: pick the PO, then receive 6 of the 10 lamps; the rest stays open on the PO. */
	private ReceiveItemsActivity receivePart() {
		// Started with action 1 and no order, the screen starts a pick screen for a result, as the
		// assertion below checks.
		ReceiveItemsActivity picking = Robolectric.buildActivity(ReceiveItemsActivity.class,
				new Intent().putExtra("action", 1)).setup().get();
		Intent pick = shadowOf(picking).getNextStartedActivityForResult().intent;
		assertTrue(pick.getComponent().getClassName().endsWith("SalesPickActivity"));
		SalesPickActivity poList = Robolectric.buildActivity(SalesPickActivity.class, pick).setup().get();
		// Only one purchase order exists, so the pick list has one row and position 0 is that
		// order.
		assertEquals(1, poList.getListAdapter().getCount());
		shadowOf(poList.getListView()).performItemClick(0);
		// Feeding the pick result back makes the screen create the receipt, start the screen that
		// shows it and finish itself; at that point stock already counts the whole order, 10 lamps
		// and 4 bulbs.
		shadowOf(picking).receiveResult(pick, Activity.RESULT_OK, shadowOf(poList).getResultIntent());
		Intent opened = shadowOf(picking).getNextStartedActivity();
		assertTrue(picking.isFinishing());
		assertEquals(10, onHand(lamp), 0.001);
		assertEquals(4, onHand(bulb), 0.001);

		// Built from the intent the picking screen started, so this screen shows the receipt just
		// made.
		ReceiveItemsActivity receipt = Robolectric.buildActivity(ReceiveItemsActivity.class, opened).setup().get();
		ListView list = receipt.getListView();
		// Position 1 of the three rows is the lamp line, whose quantity field starts at the full
		// 10 ordered.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("14", ((TextView) receipt.findViewById(R.id.ir_total_qty)).getText().toString());
		String amount = ((TextView) receipt.findViewById(R.id.ir_total_amt)).getText().toString();
		assertTrue(amount, amount.contains("56.5"));
		shadowOf(list).performItemClick(1);
		Intent edit = shadowOf(receipt).getNextStartedActivityForResult().intent;
		ReceiveItemLinesActivity lineScreen = Robolectric.buildActivity(ReceiveItemLinesActivity.class, edit).setup().get();
		assertEquals("10", ((EditText) lineScreen.findViewById(R.id.irl_quantity)).getText().toString().replace(".0", ""));
		((EditText) lineScreen.findViewById(R.id.irl_quantity)).setText("6");
		// Done saves the new quantity, 6, and finishes; 6 is within the 10 ordered, so no question
		// is asked first.
		lineScreen.onDoneClick(null);
		assertTrue(lineScreen.isFinishing());
		// Handing the line screen's result back to the receipt lowers lamps on hand from 10 to 6,
		// which the callers check.
		shadowOf(receipt).receiveResult(edit, Activity.RESULT_OK, shadowOf(lineScreen).getResultIntent());
		return receipt;
	}

	@Test
	public void receivingRaisesStockAndMarksThePurchaseOrder() {
		ReceiveItemsActivity receipt = receivePart();
		assertEquals(6, onHand(lamp), 0.001);
		// The memo is written when the dialog's positive button is clicked; idling the main looper
		// lets that work finish before the memo view is read.
		receipt.onEditMemoClick(null);
		AlertDialog memo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) memo.findViewById(R.id.text1)).setText("Box 1 of 2");
		memo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Box 1 of 2", ((TextView) receipt.findViewById(R.id.ir_memo)).getText().toString());
		// Only 6 of the 10 lamps are received, so the order stays Open.
		assertEquals("Open", poStatus());

		// A second receipt made directly in the store takes what is left: 10 − 6 = 4 lamps and no
		// bulbs. Its total is therefore 4, lamps on hand return to 10, and the order becomes
		// Received.
		long second = store.createItemReceipt(po, store.getCompanySettings());
		assertEquals(4, store.getTotalQuantity(second), 0.001);
		assertEquals(10, onHand(lamp), 0.001);
		assertEquals("Received", poStatus());
		// With the order fully received, the store lists no purchase order for the company under
		// the given status values.
		assertTrue(store.getPurchaseOrderIds(store.getCompanySettings().getCompanyId(), new int[] { 21, 22, 23 }).isEmpty());
	}

	@Test
	public void moreThanOrderedAsksFirstAndDeletingTakesStockBack() {
		ReceiveItemsActivity receipt = receivePart();
		shadowOf(receipt.getListView()).performItemClick(1);
		Intent edit = shadowOf(receipt).getNextStartedActivityForResult().intent;
		ReceiveItemLinesActivity lineScreen = Robolectric.buildActivity(ReceiveItemLinesActivity.class, edit).setup().get();
		((EditText) lineScreen.findViewById(R.id.irl_quantity)).setText("12");
		// 12 is above the 10 ordered, so Done shows a question that names the ordered quantity and
		// leaves the line screen open instead of saving.
		lineScreen.onDoneClick(null);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("more than 10"));
		assertTrue(!lineScreen.isFinishing());

		// The third entry of the edit menu, followed by the positive button of the next dialog,
		// deletes the receipt; idling between the clicks lets that second dialog appear.
		receipt.onEditClick(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(receipt.isFinishing());
		// The 6 lamps and 4 bulbs the receipt held come off stock, leaving both at 0; the refused
		// 12 never reached stock.
		assertEquals(0, onHand(lamp), 0.001);
		assertEquals(0, onHand(bulb), 0.001);
	}

	@Test
	public void receiptFormReceivesOnlyTheTickedLines() {
		// Given the order id, the table form builds a heading row and one row per order line,
		// three rows in all.
		ItemReceiptEditActivity form = Robolectric.buildActivity(ItemReceiptEditActivity.class,
				new Intent().putExtra("purchaseorder", po).putExtra("action", 1)).setup().get();
		TableLayout rows = (TableLayout) form.findViewById(R.id.ir_tbl_lines);
		assertEquals(3, rows.getChildCount());
		// the figures stand under their headings
		android.view.ViewGroup heading = (android.view.ViewGroup) rows.getChildAt(0);
		android.view.ViewGroup lampRow = (android.view.ViewGroup) rows.getChildAt(1);
		// A line row has one more child before these columns than the heading row, so a figure at
		// index i in a line row sits under heading cell i − 1.
		assertEquals("On hand", ((android.widget.TextView) heading.getChildAt(lampRow.indexOfChild(lampRow.findViewById(R.id.ir_row_onhand)) - 1)).getText().toString());
		assertEquals("To receive", ((android.widget.TextView) heading.getChildAt(lampRow.indexOfChild(lampRow.findViewById(R.id.ir_row_remaining)) - 1)).getText().toString());
		((CheckBox) rows.getChildAt(1).findViewById(R.id.ir_row_cbox)).setChecked(true);
		((EditText) rows.getChildAt(1).findViewById(R.id.ir_row_qty)).setText("3");
		((EditText) rows.getChildAt(2).findViewById(R.id.ir_row_qty)).setText("4");
		// Only the lamp row is ticked, so the 4 typed for the bulb is ignored; saving receives 3
		// lamps, and 10 − 3 = 7 remain on the order.
		form.onSaveClick(null);
		assertEquals("Record was saved", ShadowToast.getTextOfLatestToast());
		assertEquals(3, onHand(lamp), 0.001);
		assertEquals(0, onHand(bulb), 0.001);
		assertEquals(7, store.getOrderedQuantity(po, lamp, 0), 0.001);
	}
}
