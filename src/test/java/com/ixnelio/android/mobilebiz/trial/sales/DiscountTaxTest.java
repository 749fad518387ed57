/*
 * Checks the sale-wide discount and tax screens: what they show, and the totals stored after "Save
 * and apply" is confirmed. confirm() presses the positive button of the latest alert dialog and
 * drains the main looper; the other tests in this package call it too. The expected figures follow
 * from lines seeded through SalesData, and beside() reads a figure together with its label.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesApplyDiscountActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesApplyTaxActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiscountTaxTest {

	static void confirm() {
		// Idling the main looper runs any work the click posted, so the asserts that follow see
		// its results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** A figure with the label in its row: "label figure". */
	private static String beside(android.app.Activity screen, int id) {
		// The figure's parent is taken as the row, with the label as its first child and the
		// figure as its second; this returns "label figure".
		android.view.ViewGroup row = (android.view.ViewGroup) screen.findViewById(id).getParent();
		return ((android.widget.TextView) row.getChildAt(0)).getText() + " " + ((android.widget.TextView) row.getChildAt(1)).getText();
	}

	@Test
	public void percentDiscountBeforeTaxLowersTaxAndTotal() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 10, 2, SalesData.item("Widget", 40, true), SalesData.item("Labour", 25, false));
		// 138 matches 2 × 40 + 2 × 25 = 130 plus 10 percent tax on the taxable widget's 80.
		assertEquals(138, SalesData.amount(invoice, "tranamount"), 0.001);
		SalesApplyDiscountActivity screen = Robolectric.buildActivity(SalesApplyDiscountActivity.class,
				new Intent().putExtra("transaction", invoice)).setup().get();

		// the total and the discount stand beside their labels, and every button shows whole
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sale Total 138", beside(screen, R.id.tran_amount));
		assertEquals("Discount 0", beside(screen, R.id.tran_discount));
		java.util.ArrayList<android.widget.Button> buttons = new java.util.ArrayList<android.widget.Button>();
		com.ixnelio.android.mobilebiz.trial.home.AboutTest.buttons(screen.findViewById(android.R.id.content), buttons);
		android.widget.Button save = null;
		for (android.widget.Button button : buttons) {
			// Every button is checked for being at least its minimum height; a failure names the
			// button by its text.
			org.junit.Assert.assertTrue(button.getText().toString(), button.getHeight() >= button.getMinHeight());
			save = "Save and apply".equals(button.getText().toString()) ? button : save;
		}

		((CheckBox) screen.findViewById(R.id.tran_discount_b4tax)).setChecked(true);
		((ToggleButton) screen.findViewById(R.id.tran_percentage)).setChecked(true);
		((EditText) screen.findViewById(R.id.tran_discount_display)).setText("10");
		// save is whichever collected button reads "Save and apply".
		save.performClick();
		confirm();

		assertEquals(13, SalesData.amount(invoice, "applydisc"), 0.001);
		assertEquals(7.2, SalesData.amount(invoice, "trantaxamt"), 0.001);
		// A 10 percent discount before tax takes 13 off the 130. Tax falls to 10 percent of the
		// widget's 72, which is 7.2, so the total is 130 − 13 + 7.2 = 124.2.
		assertEquals(124.2, SalesData.amount(invoice, "tranamount"), 0.001);
		// the footer and the reopened screen take the subtotal before the sale discount
		SalesViewLineActivity lines = SalesData.openLines(invoice);
		assertEquals("130 13 7.2 124.2", SalesData.shown(lines, R.id.tran_subtotal) + " " + SalesData.shown(lines, R.id.tran_discounttotal) + " "
				+ SalesData.shown(lines, R.id.tran_taxtotal) + " " + SalesData.shown(lines, R.id.tran_total));
		screen = Robolectric.buildActivity(SalesApplyDiscountActivity.class, new Intent().putExtra("transaction", invoice)).setup().get();
		// Once a discount is stored, the reopened screen labels the amount Subtotal and shows 130,
		// not the taxed total.
		assertEquals("Sale Subtotal 130", beside(screen, R.id.tran_amount));
		assertEquals("Discount 13", beside(screen, R.id.tran_discount));
	}

	@Test
	public void taxAppliedToTheSaleTaxesItsTaxableLines() {
		long acme = SalesData.customer("Acme");
		long invoice = SalesData.transaction("invoice", acme, 0, 2, SalesData.item("Widget", 50, true), SalesData.item("Labour", 20, false));
		// 140 is 2 × 50 + 2 × 20 with no tax yet.
		assertEquals(140, SalesData.amount(invoice, "tranamount"), 0.001);
		SalesApplyTaxActivity screen = Robolectric.buildActivity(SalesApplyTaxActivity.class,
				new Intent().putExtra("transaction", invoice)).setup().get();

		// the button showing the tax type changes it
		android.widget.Button type = (android.widget.Button) screen.findViewById(R.id.tran_taxtype_btn);
		assertEquals("No tax", type.getText().toString());
		type.performClick();
		// Choosing item 1 in the dialog changes the button's text to "One tax".
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("One tax", type.getText().toString());
		((EditText) screen.findViewById(R.id.tran_tax1rate)).setText("8");
		screen.onSaveAndApplyClick(null);
		confirm();

		assertEquals(2, SalesData.amount(invoice, "trantaxtype"), 0.001);
		assertEquals(8, SalesData.amount(invoice, "trantaxamt"), 0.001);
		// 8 percent of the taxable 100 adds 8 to the 140.
		assertEquals(148, SalesData.amount(invoice, "tranamount"), 0.001);
	}
}
