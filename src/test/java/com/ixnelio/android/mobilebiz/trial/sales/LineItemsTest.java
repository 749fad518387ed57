/*
 * Covers a sale's lines through SalesViewLineActivity and SalesEditLineActivity: adding through
 * the item picker, tax per line, editing, copying, moving and deleting from the line menu,
 * quantity checks, and adding by scan. Screens open one another by starting activities for a
 * result. The tests pass each started intent to a newly built activity and hand its result back
 * with receiveResult, which stands in for the platform's round trip. Totals are then read from the
 * transaction row, and some are cross-checked against the lines screen, a printed template and the
 * profit queries.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.items.ScanTest;
import com.ixnelio.android.mobilebiz.trial.ui.ProductsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesEditLineActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesPickActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesSearchFilter;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class LineItemsTest {

	/**
	 * Action 1 with a transaction and an item opens the editor for a new line of that item.
	 */
	private static SalesEditLineActivity newLine(long transactionId, long itemId) {
		Intent intent = new Intent().putExtra("action", 1).putExtra("transaction", transactionId).putExtra("item", itemId);
		return Robolectric.buildActivity(SalesEditLineActivity.class, intent).setup().get();
	}

	@Test
	public void addedLinesAreTaxedAndTotalled() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 50, true);
		long labour = SalesData.item("Labour", 30, false);
		long invoice = SalesData.transaction("invoice", acme, 10, 1);

		// Add item opens the item picker, whose rows show on a default screen; the tapped item opens in the line editor
		SalesViewLineActivity added = SalesData.openLines(invoice);
		// Row 0 of the lines list carries the add-line button, which is why the first line sits at
		// position 1 in the line-menu calls below.
		added.getListView().getAdapter().getView(0, null, added.getListView()).findViewById(R.id.tran_editlinebtn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(added).getNextStartedActivityForResult();
		ProductsActivity picker = Robolectric.buildActivity(ProductsActivity.class, pick.intent).setup().get();
		// Idling lets the picker lay out its rows, so the height and child checks see real views.
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView rows = picker.getListView();
		assertTrue(rows.getHeight() > 0);
		assertEquals(2, rows.getChildCount());
		assertEquals("Widget", ((TextView) rows.getChildAt(1).findViewById(R.id.text1)).getText().toString());
		// The click sets the picker's result, which is then handed back to the lines screen as if
		// it had returned.
		shadowOf(rows).performItemClick(1);
		shadowOf(added).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// On that result the lines screen starts the line editor for the picked item.
		SalesEditLineActivity line = Robolectric.buildActivity(SalesEditLineActivity.class,
				shadowOf(added).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Widget", SalesData.shown(line, R.id.btn_select));
		((EditText) line.findViewById(R.id.lineitem_quantity)).setText("2");
		line.onSaveClick(null);
		line = newLine(invoice, labour);
		((EditText) line.findViewById(R.id.lineitem_quantity)).setText("1");
		((EditText) line.findViewById(R.id.lineitem_rate)).setText("40");
		// Labour's stored rate of 30 is replaced by 40 for this line.
		line.onSaveClick(null);

		// 2 × 50 + 1 × 40 = 140 before tax, and 10 percent of the taxable 100 gives 10, for a
		// total of 150.
		assertEquals(140, SalesData.amount(invoice, "trangrossamt"), 0.001);
		assertEquals(10, SalesData.amount(invoice, "trantaxamt"), 0.001);
		assertEquals(150, SalesData.amount(invoice, "tranamount"), 0.001);
		SalesViewLineActivity lines = SalesData.openLines(invoice);
		assertEquals(2, lines.getListAdapter().getCount());
		assertEquals("150", SalesData.shown(lines, R.id.tran_total));
		// the column headings show once, over the lines
		shadowOf(Looper.getMainLooper()).idle();
		java.util.ArrayList<android.view.View> headings = new java.util.ArrayList<android.view.View>();
		// Views may match "Qty" while hidden, so only the shown ones are counted.
		lines.getWindow().getDecorView().findViewsWithText(headings, "Qty", android.view.View.FIND_VIEWS_WITH_TEXT);
		int shownHeadings = 0;
		for (android.view.View heading : headings) {
			shownHeadings += heading.isShown() ? 1 : 0;
		}
		assertEquals(1, shownHeadings);
		assertEquals("10", SalesData.shown(lines, R.id.tran_taxtotal));

		// Unticking Taxable on the widget line sets its tax rate to 0 and drops its tax
		long widgetLine = SalesData.count("SELECT _id FROM transactionline WHERE item = ?", String.valueOf(widget));
		Intent edit = new Intent().putExtra("action", 2).putExtra("transaction", invoice).putExtra("transactionline", widgetLine);
		line = Robolectric.buildActivity(SalesEditLineActivity.class, edit).setup().get();
		// Clicking the box unticks it and zeroes the rate field; after saving, the total falls
		// back to 140.
		line.findViewById(R.id.lineitem_taxable).performClick();
		assertEquals("0", ((EditText) line.findViewById(R.id.lineitem_taxrate)).getText().toString());
		line.onSaveClick(null);
		assertEquals(0, SalesData.amount(invoice, "trantaxamt"), 0.001);
		assertEquals(140, SalesData.amount(invoice, "tranamount"), 0.001);
		// and the line reopens unticked
		line = Robolectric.buildActivity(SalesEditLineActivity.class, edit).setup().get();
		assertFalse(((CheckBox) line.findViewById(R.id.lineitem_taxable)).isChecked());
		// a line's amount is before tax: the printed lines add up to the subtotal
		Cursor sale = SalesData.store().getTransaction(invoice);
		// The template loops over the lines, printing each amount in brackets, and then prints the
		// subtotal.
		String printed = ActivityHelper.processTemplate(lines, SalesData.store(), sale, PreferenceManager.getDefaultSharedPreferences(lines),
				new DecimalFormat("0.00"), "{#LINES}[{LINE.AMOUNT}]{/LINES} Subtotal {TNX.SUBTOTAL}", 4);
		sale.close();
		// The line amounts 100 and 40 exclude tax and add up to the printed subtotal.
		assertEquals("[100.00][40.00] Subtotal 140.00", printed);
		// and Items Sold takes the same profit as the top items
		SalesSearchFilter sold = new SalesSearchFilter();
		sold.setType("invoice");
		Cursor items = SalesData.store().queryItemProfitability(sold, SalesData.store().getCompanySettings().getId());
		Cursor top = SalesData.store().queryTopItems(SalesData.store().getCompanySettings().getId(), sold);
		// Both queries must return a row; their first row is the widget, each with a profit of 50.
		assertTrue(items.moveToFirst() && top.moveToFirst());
		assertEquals("Widget", AppUtils.getString(items, "item"));
		assertEquals("Widget", AppUtils.getString(top, "solditem"));
		assertEquals(50, AppUtils.getDouble(items, "profit"), 0.001);
		assertEquals(50, AppUtils.getDouble(top, "soldprofit"), 0.001);
		items.close();
		top.close();
	}

	@Test
	public void linesAreEditedAndCopiedFromTheirMenu() {
		long acme = SalesData.customer("Acme");
		long invoice = SalesData.transaction("invoice", acme, 0, 2, SalesData.item("Widget", 40, false));
		long other = SalesData.transaction("invoice", acme, 0, 1, SalesData.item("Gadget", 10, false));
		// count() fetches the invoice's only line id.
		long line = SalesData.count("SELECT _id FROM transactionline WHERE parent = ?", String.valueOf(invoice));
		assertEquals(40, SalesData.amount(invoice, "trancost"), 0.001); // 2 at a unit cost of 20

		// Edit: 4 at the unit cost of 20
		SalesViewLineActivity lines = SalesData.openLines(invoice);
		lines.onContextItemSelected(lineMenu(1, line, 1));
		SalesEditLineActivity editor = Robolectric.buildActivity(SalesEditLineActivity.class,
				Shadows.shadowOf(lines).getNextStartedActivityForResult().intent).setup().get();
		((EditText) editor.findViewById(R.id.lineitem_quantity)).setText("4");
		editor.onSaveClick(null);
		// Editing keeps the unit cost, so four units cost 4 × 20 = 80.
		assertEquals(80, SalesData.amount(invoice, "trancost"), 0.001);

		// Copy line: the editor opens filled in, and saves a second line
		lines.onContextItemSelected(lineMenu(2, line, 1));
		editor = Robolectric.buildActivity(SalesEditLineActivity.class, Shadows.shadowOf(lines).getNextStartedActivityForResult().intent)
				.setup().get();
		assertEquals("4", ((EditText) editor.findViewById(R.id.lineitem_quantity)).getText().toString());
		editor.onSaveClick(null);
		// The copy matches the edited line's quantity 4 and cost 80, giving two such lines.
		assertEquals(2, SalesData.count("SELECT COUNT(*) FROM transactionline WHERE parent = ? AND quantity = 4 AND itemcost = 80",
				String.valueOf(invoice)));
		// The total is 2 lines × 4 × 40 = 320.
		assertEquals(320, SalesData.amount(invoice, "tranamount"), 0.001);

		// Copy line to, Copy all lines to: the other invoice picked from the list
		lines.onContextItemSelected(lineMenu(3, line, 1));
		pickTransaction(lines, other);
		assertEquals("Line was copied to this transaction", ShadowToast.getTextOfLatestToast());
		// The other invoice had 10; the copied line adds 4 × 40 = 160, for 170.
		assertEquals(170, SalesData.amount(other, "tranamount"), 0.001);
		lines.onContextItemSelected(lineMenu(4, line, 1));
		pickTransaction(lines, other);
		assertEquals("All lines were copied to this transaction", ShadowToast.getTextOfLatestToast());
		// That invoice now holds its own line and the single copied line, plus the two copied by
		// this action.
		assertEquals(4, SalesData.count("SELECT COUNT(*) FROM transactionline WHERE parent = ?", String.valueOf(other)));
	}

	/** Picks the transaction in the list the lines screen opened, and hands the choice back. */
	private static void pickTransaction(SalesViewLineActivity lines, long transactionId) {
		// Takes the picker the lines screen started for a result, and finds the row whose adapter
		// id matches by scanning positions from 0.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(lines).getNextStartedActivityForResult();
		SalesPickActivity list = Robolectric.buildActivity(SalesPickActivity.class, pick.intent).setup().get();
		assertEquals("Select a transaction", ((TextView) list.findViewById(R.id.header_text)).getText().toString());
		int position = 0;
		while (list.getListAdapter().getItemId(position) != transactionId) {
			position++;
		}
		Shadows.shadowOf(list.getListView()).performItemClick(position);
		// A tap finishes the picker; its result intent is handed back for the same request, as the
		// platform would on return.
		assertTrue(list.isFinishing());
		Shadows.shadowOf(lines).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
	}

	@Test
	public void aLineNeedsAQuantity() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1);
		SalesEditLineActivity line = newLine(invoice, SalesData.item("Widget", 5, false));
		((EditText) line.findViewById(R.id.lineitem_quantity)).setText("");

		line.onSaveClick(null);

		assertEquals("Quantity is required.\n", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An empty quantity is refused with a dialog, and no line is stored.
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactionline"));

		// The quantity takes a number only: typed letters are left out, and pasted ones count as nothing.
		EditText quantity = (EditText) line.findViewById(R.id.lineitem_quantity);
		// Each key is sent as a press and a release; the field accepts the digit and drops the
		// letter.
		for (int key : new int[] { KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_X }) {
			quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("3", quantity.getText().toString());
		// 3 × the widget's rate of 5 gives 15.
		assertEquals("15", SalesData.shown(line, R.id.lineitem_total_display));
		// Text set directly bypasses the key filter, and the total then treats it as zero.
		quantity.setText("3x");
		assertEquals("0", SalesData.shown(line, R.id.lineitem_total_display));
	}

	@Test
	public void linesMoveAndDeleteFromTheirMenu() {
		long acme = SalesData.customer("Acme");
		long order = SalesData.transaction("salesorder", acme, 0, 1, SalesData.item("A", 10, false), SalesData.item("B", 20, false));
		// count() fetches B's line id by its rate.
		long lineB = SalesData.count("SELECT _id FROM transactionline WHERE rate = 20");
		SalesViewLineActivity lines = SalesData.openLines(order);

		// Item 6 on B at position 2 makes B line number 1, ahead of A.
		lines.onContextItemSelected(lineMenu(6, lineB, 2));
		assertEquals(1, SalesData.count("SELECT lineno FROM transactionline WHERE _id = ?", String.valueOf(lineB)));

		// editing line A, now second, from a tap or its menu keeps it second
		long lineA = SalesData.count("SELECT _id FROM transactionline WHERE rate = 10");
		lines = SalesData.openLines(order);
		// Tapping position 2 opens A's editor; saving it must not renumber the line.
		shadowOf(lines.getListView()).performItemClick(2);
		Robolectric.buildActivity(SalesEditLineActivity.class, shadowOf(lines).getNextStartedActivityForResult().intent).setup().get().onSaveClick(null);
		assertEquals(2, SalesData.count("SELECT lineno FROM transactionline WHERE _id = ?", String.valueOf(lineA)));
		lines.onContextItemSelected(lineMenu(1, lineA, 2));
		Robolectric.buildActivity(SalesEditLineActivity.class, shadowOf(lines).getNextStartedActivityForResult().intent).setup().get().onSaveClick(null);
		assertEquals(2, SalesData.count("SELECT lineno FROM transactionline WHERE _id = ?", String.valueOf(lineA)));

		lines = SalesData.openLines(order);
		// Item 5 removes B, leaving only A's 10.
		lines.onContextItemSelected(lineMenu(5, lineB, 1));
		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactionline"));
		assertEquals(10, SalesData.amount(order, "tranamount"), 0.001);
	}

	/** The context menu item of a line (ids as SalesViewLineActivity adds them). */
	static RoboMenuItem lineMenu(int itemId, final long lineId, final int position) {
		// onContextItemSelected reads the row from the item's menu info, so this override supplies
		// the position and line id; the info has no target view.
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, lineId);
			}
		};
	}

	@Test
	public void scanningAsksTheQuantityThenAddsTheScannedItemsWithIt() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1);
		long widget = SalesData.item("Widget", 5, false);
		SalesData.store().getWritableDatabase().execSQL("UPDATE item SET barcode = '111' WHERE _id = ?", new Object[] { widget });
		ScanTest.installScanner();

		// In scan mode the lines screen first asks for a quantity, and starts the scan only after
		// the positive button.
		SalesViewLineActivity lines = Robolectric.buildActivity(SalesViewLineActivity.class,
				new Intent().putExtra("transaction", invoice).putExtra("scanmode", true)).setup().get();
		AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) quantity.findViewById(R.id.scan_qty)).setText("3");
		quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult scan = shadowOf(lines).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// The scan result carries the barcode and the item id; the line is added with the quantity
		// asked for earlier.
		shadowOf(lines).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "111").putExtra("item", widget));
		assertEquals(3, SalesData.count("SELECT quantity FROM transactionline WHERE item = ?", String.valueOf(widget)));
	}
}
