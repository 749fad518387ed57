/*
 * Checks that billing a stored purchase order gives a bill whose items list shows the ordered item
 * and quantity. A vendor and a three-unit order of one item are saved and billed through the data
 * store. The bills fragment is then attached to a bare host activity.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesBillsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesBillsTest {

	@Test
	public void theBillsOfAPurchaseOrderListTheirItemsAndQuantities() {
		long vendor = SalesData.customer("Bolt Supply");
		long po = SalesData.transaction("purchaseorder", vendor, 0, 3, SalesData.item("Bolt", 2, false));
		SalesData.store().billPurchaseOrder(SalesData.store().getCompanySettings(), po);

		// The host's intent carries the purchase order's id, not an id of the bill; the fragment
		// is given no arguments of its own.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("transaction", po)).setup().get();
		SalesBillsActivity bills = new SalesBillsActivity();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bills).commitNow();
		ListView list = bills.getListView();
		// Header views are subtracted, so exactly one data row must remain, and the first data row
		// sits at position getHeaderViewsCount() of the list's adapter.
		assertEquals(1, list.getCount() - list.getHeaderViewsCount());
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Bolt", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals(3.0, Double.parseDouble(((TextView) row.findViewById(R.id.text2)).getText().toString()), 0.001);
	}
}
