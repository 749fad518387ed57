/*
 * Two flows over the application's data store. The numbering screen saves a prefix, a minimum
 * digit count and a next number for invoices, and the next inserted invoice must be named from
 * them while the stored next number moves on. The pick screen, given a type filter, lists the
 * matching transactions and hands the tapped one back as its result.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.SalesPickActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TransactionNumbersActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NumbersAndPickTest {

	@Test
	public void invoicePrefixAndNextNumberNameTheNextInvoice() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		TransactionNumbersActivity screen = Robolectric.buildActivity(TransactionNumbersActivity.class).setup().get();
		// each next number stands in its type's row; advanced options show the format fields under their headings
		android.view.ViewGroup row = (android.view.ViewGroup) screen.findViewById(R.id.tranno_invoices).getParent();
		assertEquals("Invoices", ((android.widget.TextView) row.getChildAt(0)).getText().toString());
		screen.findViewById(R.id.tranno_showadvancedoptions).performClick();
		android.view.View prefix = screen.findViewById(R.id.tranno_invoices_prefix);
		// The heading is found by position: the prefix field's index in the invoice row picks the
		// child at the same index in the header row, so this checks that the two rows stay aligned
		// column by column.
		android.view.View heading = ((android.view.ViewGroup) screen.findViewById(R.id.tranno_hdr_prefix).getParent()).getChildAt(row.indexOfChild(prefix));
		// isShown is true only when the view and every ancestor are visible, so this proves that
		// the advanced-options click revealed both the field and its heading.
		assertTrue(prefix.isShown() && heading.isShown());
		assertEquals("Prefix", ((android.widget.TextView) heading).getText().toString());
		((CheckBox) screen.findViewById(R.id.tranno_enabled)).performClick();
		((EditText) screen.findViewById(R.id.tranno_invoices_prefix)).setText("INV-");
		((EditText) screen.findViewById(R.id.tranno_invoices_mindigits)).setText("3");
		((EditText) screen.findViewById(R.id.tranno_invoices)).setText("42");
		// performClick on the checkbox toggles it, so the flow relies on custom numbering starting
		// off; the isCustomTransactionNumbers check after saving confirms it ended on.
		screen.onSaveClick(null);
		assertTrue(screen.isFinishing());
		assertTrue(AppUtils.isCustomTransactionNumbers(store.getCompanySettings()));

		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		long id = store.insertTransaction(invoice, false);
		android.database.Cursor c = store.getTransaction(id);
		c.moveToFirst();
		// Worked case: prefix INV-, a minimum of 3 digits and next number 42 give INV-042, with 42
		// padded by one zero to three digits.
		assertEquals("INV-042", AppUtils.getString(c, "tranid"));
		c.close();
		// A fresh screen reads the stored next number again; once an invoice has used 42, the
		// field shows 43.
		screen = Robolectric.buildActivity(TransactionNumbersActivity.class).setup().get();
		assertEquals("43", ((EditText) screen.findViewById(R.id.tranno_invoices)).getText().toString());
	}

	@Test
	public void pickingATransactionReturnsIt() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		long id = store.insertTransaction(invoice, false);
		// The criteria extra is a JSON object that limits the list to type invoice; each test gets
		// a fresh application and store, so the one inserted invoice is the only row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesPickActivity.class).putExtra("action", 10)
				.putExtra("transactiontype", "invoice").putExtra("criteria", "{\"type\":[\"invoice\"]}");
		SalesPickActivity picker = Robolectric.buildActivity(SalesPickActivity.class, intent).setup().get();
		assertEquals(1, picker.getListView().getCount());
		shadowOf(picker.getListView()).performItemClick(0);
		ShadowActivity shadow = shadowOf(picker);
		// Tapping the row finishes the picker with RESULT_OK and the picked id as the long extra
		// transaction.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(id, shadow.getResultIntent().getLongExtra("transaction", 0));
	}
}
