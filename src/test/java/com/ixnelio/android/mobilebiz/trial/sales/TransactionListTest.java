package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.GetPro;
import com.ixnelio.android.mobilebiz.trial.ui.SalesActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TransactionListTest {

	static SalesActivity openList(String type) {
		Intent intent = new Intent().putExtra("transactiontype", type).putExtra("usefilterpreference", false)
				.putExtra("criteria", AppUtils.defaultCriteria(type));
		return Robolectric.buildActivity(SalesActivity.class, intent).setup().get();
	}

	static String rowText(SalesActivity list, int position, int viewId) {
		View row = list.getUnwrappedAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	@Test
	public void invoicesListShowsOnlyInvoicesWithNumberStatusAndTotal() {
		long acme = SalesData.customer("Acme");
		long widget = SalesData.item("Widget", 50, true);
		SalesData.transaction("invoice", acme, 10, 2, widget);
		SalesData.transaction("estimate", acme, 0, 1, widget);

		SalesActivity list = openList("invoice");

		assertEquals("Invoices", list.getTitle().toString());
		ListAdapter rows = list.getUnwrappedAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("INV-0001 - Open", rowText(list, 0, R.id.tran_tranid));
		assertEquals("Acme", rowText(list, 0, R.id.tran_entityid));
		assertEquals("110", rowText(list, 0, R.id.tran_totalamt));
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

		list.adapter.getFilterQueryProvider().runQuery("bolt");
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		assertEquals("Bolt Ltd", rowText(list, 0, R.id.tran_entityid));
	}

	@Test
	public void purchaseTypesNeedTheProEdition() {
		SalesActivity list = openList("purchaseorder");

		Intent next = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(GetPro.class.getName(), next.getComponent().getClassName());
		assertEquals("purchaseorder", next.getStringExtra("trantype"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void addFromTheListOfAllSalesOpensTheChosenType() {
		Intent all = new Intent().putExtra("usefilterpreference", false).putExtra("criteria", AppUtils.defaultCriteria(null));
		SalesActivity list = Robolectric.buildActivity(SalesActivity.class, all).setup().get();
		for (String type : new String[] { "Invoice", "Cash sale" }) {
			Shadows.shadowOf(list).clickMenuItem(R.id.menu_add);
			android.app.AlertDialog add = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			CharSequence[] labels = Shadows.shadowOf(add).getItems();
			int position = java.util.Arrays.asList(labels).indexOf(type);
			Shadows.shadowOf(add).clickOnItem(position);
			Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
			assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesBodyActivity", opened.getComponent().getClassName());
			assertEquals("Invoice".equals(type) ? "invoice" : "cashsale", opened.getStringExtra("transactiontype"));
		}
	}
}
