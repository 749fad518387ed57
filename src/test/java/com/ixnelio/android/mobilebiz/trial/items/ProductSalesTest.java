/*
 * Checks an item's sales tab. Two items are sold through transactions of four types, and the HTML
 * report that the tab loads into a WebView must list only the lamp's invoice and cash sale. Its
 * footer must total those two. The item and sale helpers write straight to the data store. Each
 * sale is a new transaction dated now, with one line for the given item and quantity.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.backup.BackupTest;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ProductSalesActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductSalesTest {
	/**
	 * The field initializer runs for each test instance, once Robolectric has set up the
	 * application.
	 */
	private final ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();

	private long item(String name, double price, double cost) {
		ContentValues values = new ContentValues();
		values.put("itemid", name);
		values.put("retailprice", price);
		values.put("purchaseprice", cost);
		return store.insertItem(values);
	}

	private long sale(String type, long item, double quantity) {
		ContentValues values = new ContentValues();
		values.put("trantype", type);
		values.put("trandate", System.currentTimeMillis());
		long id = store.insertTransaction(values, false);
		// The item id goes in as a one-element list of strings, with the quantity applied to that
		// line.
		store.addItems(store.getCompanySettings(), id, new ArrayList<String>(Arrays.asList(String.valueOf(item))), quantity);
		return id;
	}

	@Test
	public void theItemsSalesTabShowsItsSalesAndTotals() {
		// Set before any seeding, so it is in effect for the work the inserts and the tab start.
		BackupTest.runTasksAtOnce();
		long lamp = item("Lamp", 10, 4);
		long chair = item("Chair", 50, 20);
		long first = sale("invoice", lamp, 2);
		sale("cashsale", lamp, 3);
		sale("invoice", chair, 1);
		// Numbers run per type: the lamp's invoice is INV-0001 and the chair's is INV-0002.
		// Neither the chair's invoice nor the estimate may appear.
		sale("estimate", lamp, 9);

		ProductSalesActivity tab = Robolectric.buildActivity(ProductSalesActivity.class,
				new Intent().putExtra("recordid", lamp).putExtra("recordtype", "item")).setup().get();
		// Idling lets the tab finish loading its report before the WebView's data is read.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout grid = (LinearLayout) tab.findViewById(R.id.report_grid_parent);
		String html = shadowOf((WebView) grid.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("INV-0001"));
		assertTrue(html.contains("CS-0001"));
		assertFalse(html.contains("INV-0002"));
		assertFalse(html.contains("EST-0001"));
		// Each row links back through a reportLinks URL that names the record's type and id.
		assertTrue(html.contains("reportLinks?TO_RECORD|invoice|" + first + "|"));
		// totals of the lamp's 5 sold: amount 50, cost 20, profit 30
		String footer = html.substring(html.indexOf("<tfoot>"));
		for (double total : new double[] { 50, 20, 30 }) {
			assertTrue(footer.contains(AppUtils.getMoneyFormat(store).format(total)));
		}
	}
}
