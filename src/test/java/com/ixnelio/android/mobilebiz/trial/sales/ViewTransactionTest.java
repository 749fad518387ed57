/*
 * Saves one invoice with a taxable and a non-taxable item, then adds a sale discount and a memo.
 * It checks the totals on the lines screen and the memo and discount on the details screen.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesDetailsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTransactionTest {

	@Test
	public void linesAndDetailsShowTheSaleTotals() {
		long acme = SalesData.customer("Acme");
		// Four units each: Widget 4 × 25 = 100 taxable, Labour 4 × 30 = 120, so the subtotal is
		// 220 and the tax is 10% of 100 = 10.
		long invoice = SalesData.transaction("invoice", acme, 10, 4, SalesData.item("Widget", 25, true), SalesData.item("Labour", 30, false));
		ContentValues discount = new ContentValues();
		discount.put("_id", invoice);
		discount.put("applydisc", 20);
		discount.put("tranmemo", "Rush job");
		SalesData.store().updateTransaction(discount);

		SalesViewLineActivity lines = SalesData.openLines(invoice);
		assertEquals(2, lines.getListAdapter().getCount());
		assertEquals("220", SalesData.shown(lines, R.id.tran_subtotal)); // before the sale discount
		assertEquals("20", SalesData.shown(lines, R.id.tran_discounttotal));
		assertEquals("10", SalesData.shown(lines, R.id.tran_taxtotal));
		// With the discount of 20 taken off, 220 − 20 + 10 = 210; the asserted tax is on the full
		// taxable 100.
		assertEquals("210", SalesData.shown(lines, R.id.tran_total));

		SalesDetailsActivity details = Robolectric.buildActivity(SalesDetailsActivity.class,
				new Intent().putExtra("transaction", invoice)).setup().get();
		assertEquals("Rush job", ((TextView) details.findViewById(R.id.tran_memo)).getText().toString());
		assertEquals("20 - on total", ((TextView) details.findViewById(R.id.tran_body_discount)).getText().toString());
	}
}
