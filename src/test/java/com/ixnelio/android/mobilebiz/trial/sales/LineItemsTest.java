package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesEditLineActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LineItemsTest {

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

		SalesEditLineActivity line = newLine(invoice, widget);
		((EditText) line.findViewById(R.id.lineitem_quantity)).setText("2");
		line.onSaveClick(null);
		line = newLine(invoice, labour);
		((EditText) line.findViewById(R.id.lineitem_quantity)).setText("1");
		((EditText) line.findViewById(R.id.lineitem_rate)).setText("40");
		line.onSaveClick(null);

		assertEquals(140, SalesData.amount(invoice, "trangrossamt"), 0.001);
		assertEquals(10, SalesData.amount(invoice, "trantaxamt"), 0.001);
		assertEquals(150, SalesData.amount(invoice, "tranamount"), 0.001);
		SalesViewLineActivity lines = SalesData.openLines(invoice);
		assertEquals(2, lines.getListAdapter().getCount());
		assertEquals("150", SalesData.shown(lines, R.id.tran_total));
		assertEquals("10", SalesData.shown(lines, R.id.tran_taxtotal));

		// Unticking Taxable on the widget line sets its tax rate to 0 and drops its tax
		long widgetLine = SalesData.count("SELECT _id FROM transactionline WHERE item = ?", String.valueOf(widget));
		Intent edit = new Intent().putExtra("action", 2).putExtra("transaction", invoice).putExtra("transactionline", widgetLine);
		line = Robolectric.buildActivity(SalesEditLineActivity.class, edit).setup().get();
		line.findViewById(R.id.lineitem_taxable).performClick();
		assertEquals("0", ((EditText) line.findViewById(R.id.lineitem_taxrate)).getText().toString());
		line.onSaveClick(null);
		assertEquals(0, SalesData.amount(invoice, "trantaxamt"), 0.001);
		assertEquals(140, SalesData.amount(invoice, "tranamount"), 0.001);
	}

	@Test
	public void aLineNeedsAQuantity() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1);
		SalesEditLineActivity line = newLine(invoice, SalesData.item("Widget", 5, false));
		((EditText) line.findViewById(R.id.lineitem_quantity)).setText("");

		line.onSaveClick(null);

		assertEquals("Quantity is required.\n", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactionline"));

		// The quantity takes a number only: typed letters are left out, and pasted ones count as nothing.
		EditText quantity = (EditText) line.findViewById(R.id.lineitem_quantity);
		for (int key : new int[] { KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_X }) {
			quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("3", quantity.getText().toString());
		assertEquals("15", SalesData.shown(line, R.id.lineitem_total_display));
		quantity.setText("3x");
		assertEquals("0", SalesData.shown(line, R.id.lineitem_total_display));
	}

	@Test
	public void linesMoveAndDeleteFromTheirMenu() {
		long acme = SalesData.customer("Acme");
		long order = SalesData.transaction("salesorder", acme, 0, 1, SalesData.item("A", 10, false), SalesData.item("B", 20, false));
		long lineB = SalesData.count("SELECT _id FROM transactionline WHERE rate = 20");
		SalesViewLineActivity lines = SalesData.openLines(order);

		lines.onContextItemSelected(lineMenu(6, lineB, 2));
		assertEquals(1, SalesData.count("SELECT lineno FROM transactionline WHERE _id = ?", String.valueOf(lineB)));

		lines = SalesData.openLines(order);
		lines.onContextItemSelected(lineMenu(5, lineB, 1));
		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactionline"));
		assertEquals(10, SalesData.amount(order, "tranamount"), 0.001);
	}

	/** The context menu item of a line (ids as SalesViewLineActivity adds them). */
	static RoboMenuItem lineMenu(int itemId, final long lineId, final int position) {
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
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);

		SalesViewLineActivity lines = Robolectric.buildActivity(SalesViewLineActivity.class,
				new Intent().putExtra("transaction", invoice).putExtra("scanmode", true)).setup().get();
		AlertDialog quantity = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) quantity.findViewById(R.id.scan_qty)).setText("3");
		quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult scan = shadowOf(lines).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(lines).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "111").putExtra("item", widget));
		assertEquals(3, SalesData.count("SELECT quantity FROM transactionline WHERE item = ?", String.valueOf(widget)));
	}
}
