package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SalesViewScreenTest {

	static SalesViewActivity open(long transactionId) {
		return Robolectric.buildActivity(SalesViewActivity.class, new Intent().putExtra("transaction", transactionId)).setup().get();
	}

	@Test
	public void viewShowsTheHeaderAndHandsOnStatusAndMemorize() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(invoice);
		assertEquals("Acme", SalesData.shown(view, R.id.tran_customer));
		assertEquals(SalesData.text(invoice, "tranid"), SalesData.shown(view, R.id.title_text));

		view.onOptionsItemSelected(new RoboMenuItem(40)); // memorize
		Intent memorize = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.MemorizeEditActivity", memorize.getComponent().getClassName());
		assertEquals(invoice, memorize.getLongExtra("recordid", 0));
		assertEquals("invoice", memorize.getStringExtra("recordtype"));
	}

	@Test
	public void changeStatusOpensThePickerForTheQuote() {
		long quote = SalesData.transaction("estimate", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(quote);
		view.onOptionsItemSelected(new RoboMenuItem(36));
		Intent status = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesChangeStatusActivity", status.getComponent().getClassName());
		assertEquals(quote, status.getLongExtra("transaction", 0));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheTransaction() {
		long invoice = SalesData.transaction("invoice", SalesData.customer("Acme"), 0, 1, SalesData.item("Widget", 10, false));
		SalesViewActivity view = open(invoice);
		view.onOptionsItemSelected(new RoboMenuItem(10));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactions WHERE _id = ?", String.valueOf(invoice)));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactions WHERE _id = ?", String.valueOf(invoice)));
		assertTrue(view.isFinishing()); // back to the list
	}
}
