/*
 * Tests the item profitability details report: rows go straight into the database through insert,
 * and the report activity is opened with criteria naming one item. The HTML it loads into its
 * WebView is then searched for the expected lines, links and totals. money formats expected
 * amounts the way the report does, so the text matches.
 */
package com.ixnelio.android.mobilebiz.trial.reports;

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
import com.ixnelio.android.mobilebiz.trial.ui.ReportItemProfitabilityDetails;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfitabilityDetailsTest {
	private final ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();

	/**
	 * Each row gets the current company's id first, then pairs alternating column name and value,
	 * each stored as its string form; an odd count fails on pairs[i + 1]. The new row id is
	 * returned for use as a key in later rows.
	 */
	private long insert(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		values.put("companyid", store.getCompanySettings().getId());
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return store.getWritableDatabase().insert(table, null, values);
	}

	private String money(double amount) {
		return AppUtils.getMoneyFormat(store).format(amount);
	}

	@Test
	public void detailsOfAnItemListItsSaleLinesWithCostAndProfit() {
		BackupTest.runTasksAtOnce();
		long acme = insert("entity", "entityid", "Acme", "iscustomer", 1);
		long widget = insert("item", "itemid", "Widget", "itemtype", 2);
		long gadget = insert("item", "itemid", "Gadget");
		long now = System.currentTimeMillis();
		long inv = insert("transactions", "trantype", "invoice", "tranid", "INV-0001", "entity", acme, "trandate", now, "tranamount", 110);
		long cash = insert("transactions", "trantype", "cashsale", "tranid", "CS-0001", "trandate", now, "tranamount", 20);
		// Item cost is the line's whole cost, not a unit cost: this line of quantity 2 gives 40 -
		// 10 = 30, not 40 - 2 * 10 = 20, as the profit check expects.
		insert("transactionline", "parent", inv, "item", widget, "quantity", 2, "amount", 40, "itemcost", 10, "memo", "blue widgets");
		insert("transactionline", "parent", inv, "item", gadget, "quantity", 1, "amount", 70, "itemcost", 50, "memo", "a gadget");
		insert("transactionline", "parent", cash, "item", widget, "quantity", 1, "amount", 20, "itemcost", 8, "memo", "red widget");

		// The criteria keep only the item named Widget, so the gadget line of the same invoice
		// must drop out while the cash sale's widget line stays.
		Intent open = new Intent().putExtra("id", store.getReportIdByType(store.getCompanySettings().getId(), 8))
				.putExtra("criteria", "{\"item\":[\"Widget\"]}");
		ReportItemProfitabilityDetails grid = Robolectric.buildActivity(ReportItemProfitabilityDetails.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout parent = (LinearLayout) grid.findViewById(R.id.report_grid_parent);
		// The report is drawn in a WebView that is the grid parent's first child; the shadow keeps
		// the last HTML passed to loadDataWithBaseURL.
		String html = shadowOf((WebView) parent.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("blue widgets"));
		assertTrue(html.contains("red widget"));
		assertFalse(html.contains("a gadget"));
		assertTrue(html.contains("Acme"));
		// the item's type and taxable flag read as words
		assertTrue(html.contains("> Non-inventory<") && html.contains("> No<"));
		assertTrue(html.contains("reportLinks?TO_RECORD|invoice|" + inv + "|"));
		// line profits 30 and 12; totals: sold 60, cost 18, profit 42
		assertTrue(html.contains(money(30)) && html.contains(money(12)));
		// Totals are searched only after the tfoot tag, so an equal amount in a line cell cannot
		// satisfy them.
		String footer = html.substring(html.indexOf("<tfoot>"));
		assertTrue(footer.contains(money(60)) && footer.contains(money(18)) && footer.contains(money(42)));
	}
}
