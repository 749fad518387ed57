package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyConvertDeleteTest {

	private static RoboMenuItem rowMenu(int itemId, final long transactionId) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, transactionId);
			}
		};
	}

	@Test
	public void quoteConvertedToInvoiceKeepsItsLinesAndIsMarkedConverted() {
		long acme = SalesData.customer("Acme");
		long quote = SalesData.transaction("estimate", acme, 10, 3, SalesData.item("Widget", 10, true), SalesData.item("Gadget", 5, true));
		SalesActivity list = TransactionListTest.openList("estimate");

		list.onContextItemSelected(rowMenu(R.id.menu_tnx_converttoinvoice, quote));

		Intent view = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity", view.getComponent().getClassName());
		long invoice = view.getLongExtra("transaction", 0);
		assertEquals("invoice", SalesData.text(invoice, "trantype"));
		assertEquals("INV-0001", SalesData.text(invoice, "tranid"));
		assertEquals(String.valueOf(quote), SalesData.text(invoice, "linkid"));
		assertEquals(2, SalesData.count("SELECT COUNT(*) FROM transactionline WHERE parent = ?", String.valueOf(invoice)));
		assertEquals(49.5, SalesData.amount(invoice, "tranamount"), 0.001);
		assertEquals("Converted", SalesData.text(quote, "statusname"));
		assertEquals(1, TransactionListTest.openList("invoice").getUnwrappedAdapter().getCount());
	}

	@Test
	public void deletedTransactionLeavesTheListWithItsLines() {
		long acme = SalesData.customer("Acme");
		long invoice = SalesData.transaction("invoice", acme, 0, 1, SalesData.item("Widget", 10, false));
		SalesActivity list = TransactionListTest.openList("invoice");
		assertEquals(1, list.getUnwrappedAdapter().getCount());

		list.onContextItemSelected(rowMenu(R.id.menu_delete, invoice));

		assertEquals("The transaction was deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getUnwrappedAdapter().getCount());
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactions"));
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactionline"));
	}
}
