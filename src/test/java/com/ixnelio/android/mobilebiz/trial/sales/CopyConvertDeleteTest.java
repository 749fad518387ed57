/*
 * Drives the row actions of the transaction list screens by building the context menu a long press
 * would show and handing the chosen item back to the screen. The tests seed rows through SalesData
 * and open lists through TransactionListTest.openList. They check the outcome in the database and
 * in the intents the screen starts. The cases are marking processed, going to the customer,
 * converting an estimate or sales order to an invoice, viewing, and deleting a transaction with
 * its lines. longPress and choose are public so other tests can open the same menus.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixnelio.android.mobilebiz.trial.ui.SalesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyConvertDeleteTest {

	/** Long-press on a row of a list: the context menu its screen builds from its menu resource. */
	public static ContextMenu longPress(Activity screen, ListView list, int position, long id) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, position, id);
		// The row info goes on the builder before the screen fills the menu, so the items it adds
		// carry this position and id and onContextItemSelected can read them back; the info has no
		// target view.
		menu.setCurrentMenuInfo(row);
		screen.onCreateContextMenu(menu, list, row);
		return menu;
	}

	/** The shown item of a context menu with that title. */
	public static MenuItem choose(ContextMenu menu, String title) {
		// Only visible items are matched, so an action the screen hid for this row fails the
		// lookup; the error then lists each visible title followed by ';'.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				if (title.equals(menu.getItem(i).getTitle().toString())) {
					return menu.getItem(i);
				}
				shown.append(menu.getItem(i).getTitle()).append(';');
			}
		}
		throw new AssertionError(title + " is not among " + shown);
	}

	@Test
	public void quoteConvertedToInvoiceKeepsItsLinesAndIsMarkedConverted() {
		long acme = SalesData.customer("Acme");
		long quote = SalesData.transaction("estimate", acme, 10, 3, SalesData.item("Widget", 10, true), SalesData.item("Gadget", 5, true));
		SalesActivity list = TransactionListTest.openList("estimate");
		ContextMenu actions = longPress(list, list.getListView(), 1, quote);
		list.onContextItemSelected(choose(actions, "Mark as processed"));
		assertEquals("1", SalesData.text(quote, "tranprocessed"));
		actions = longPress(list, list.getListView(), 1, quote);
		// The result is ignored: choose only proves the menu now offers the opposite action, and
		// throws if processing did not swap it.
		choose(actions, "Mark as not processed");
		list.onContextItemSelected(choose(actions, "Go to customer"));
		// Go to customer starts a screen whose "contact" extra is the row's customer id.
		assertEquals(acme, Shadows.shadowOf(list).getNextStartedActivity().getLongExtra("contact", 0));

		list.onContextItemSelected(choose(longPress(list, list.getListView(), 1, quote), "Convert to invoice"));

		Intent view = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity", view.getComponent().getClassName());
		long invoice = view.getLongExtra("transaction", 0);
		assertEquals("invoice", SalesData.text(invoice, "trantype"));
		// The first invoice in an empty table takes number 0001.
		assertEquals("INV-0001", SalesData.text(invoice, "tranid"));
		assertEquals(String.valueOf(quote), SalesData.text(invoice, "linkid"));
		assertEquals(2, SalesData.count("SELECT COUNT(*) FROM transactionline WHERE parent = ?", String.valueOf(invoice)));
		// 49.5 fits both lines at quantity 3 with 10 percent tax on taxable lines: 3 × 10 + 3 × 5
		// = 45, plus 4.5 tax.
		assertEquals(49.5, SalesData.amount(invoice, "tranamount"), 0.001);
		// The source quote stays in the table and only its status changes.
		assertEquals("Converted", SalesData.text(quote, "statusname"));
		assertEquals(1, TransactionListTest.openList("invoice").getUnwrappedAdapter().getCount());
	}

	@Test
	public void deletedTransactionLeavesTheListWithItsLines() {
		long acme = SalesData.customer("Acme");
		long invoice = SalesData.transaction("invoice", acme, 0, 1, SalesData.item("Widget", 10, false));
		SalesActivity list = TransactionListTest.openList("invoice");
		assertEquals(1, list.getUnwrappedAdapter().getCount());

		list.onContextItemSelected(choose(longPress(list, list.getListView(), 1, invoice), "Delete"));

		assertEquals("The transaction was deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getUnwrappedAdapter().getCount());
		// Both tables are empty, so deleting the transaction also removed its line.
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactions"));
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactionline"));

		// Cash sales and sales orders offer their row actions too
		long sale = SalesData.transaction("cashsale", acme, 0, 1, SalesData.item("Gadget", 5, false));
		long order = SalesData.transaction("salesorder", acme, 0, 1, SalesData.item("Bolt", 2, false));
		list = TransactionListTest.openList("cashsale");
		// Position 1 is passed as in the first test; the screen acts on the id carried in the row
		// info.
		list.onContextItemSelected(choose(longPress(list, list.getListView(), 1, sale), "View"));
		assertEquals(sale, Shadows.shadowOf(list).getNextStartedActivity().getLongExtra("transaction", 0));
		list = TransactionListTest.openList("salesorder");
		list.onContextItemSelected(choose(longPress(list, list.getListView(), 1, order), "Convert to invoice"));
		assertEquals("invoice", SalesData.text(Shadows.shadowOf(list).getNextStartedActivity().getLongExtra("transaction", 0), "trantype"));
	}
}
