/*
 * Robolectric tests of payment methods: adding one through the list menu and the edit screen,
 * narrowing the list with the search box, renaming and deleting, and the store refusing to delete
 * a method that a payment uses unless forced. The helpers add and count methods directly through
 * the store, scoped by the company settings loaded in setUp.
 */
package com.ixnelio.android.mobilebiz.trial.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PaymethodEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PaymethodsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PaymethodsTest {
	private ReportDatabase2 store;
	/**
	 * The company settings scope every method insert and query in these tests.
	 */
	private CompanySettings company;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings();
	}

	/**
	 * Inserts a method with only a name and returns its new row id.
	 */
	private long addMethod(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return store.insertPaymethod(values, company);
	}

	/**
	 * The cursor is closed after counting, so repeated counts in one test do not leave cursors
	 * open.
	 */
	private int count() {
		Cursor c = store.queryPaymethods(company);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void addMethodFromListShowsInList() {
		PaymethodsActivity list = Robolectric.buildActivity(PaymethodsActivity.class).setup().get();
		// The Menu.FIRST item starts the edit screen, as checked by the component name below.
		list.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(PaymethodEditActivity.class.getName(), next.getComponent().getClassName());

		PaymethodEditActivity edit = Robolectric.buildActivity(PaymethodEditActivity.class, next).setup().get();
		((EditText) edit.findViewById(R.id.paymethod_name)).setText("Check");
		((EditText) edit.findViewById(R.id.paymethod_description)).setText("Bank check");
		// Menu item id 1 saves the method and finishes the editor.
		edit.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(edit.isFinishing());

		// The controller is kept so that the same instance is queried again after the search text
		// changes.
		ActivityController<PaymethodsActivity> again = Robolectric.buildActivity(PaymethodsActivity.class).setup();
		ListView view = again.get().getListView();
		assertEquals(1, count());
		// The list view's adapter puts the new method at position 1, while countbox counts methods
		// only, so it reads 1.
		assertEquals("1", ((TextView) again.get().findViewById(R.id.countbox)).getText().toString());
		Cursor row = (Cursor) view.getAdapter().getItem(1);
		assertEquals("Check", row.getString(row.getColumnIndex("name")));

		// The search box above the list narrows the rows and the count.
		EditText search = (EditText) again.get().findViewById(R.id.search_box);
		search.setText("cash");
		// getUnwrappedAdapter gives the filtered data adapter. "cash" matches neither "Check" nor
		// "Bank check", so 0 rows remain; "bank" matches the description despite the case
		// difference, so 1 row returns.
		assertEquals(0, again.get().getUnwrappedAdapter().getCount());
		assertEquals("0", ((TextView) again.get().findViewById(R.id.countbox)).getText().toString());
		search.setText("bank");
		assertEquals(1, again.get().getUnwrappedAdapter().getCount());
	}

	@Test
	public void editAndDeleteMethod() {
		long id = addMethod("Card");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymethodEditActivity.class).putExtra("id", id);
		PaymethodEditActivity edit = Robolectric.buildActivity(PaymethodEditActivity.class, intent).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.paymethod_name);
		assertEquals("Card", name.getText().toString());
		name.setText("Credit card");
		// The save handler is called with a null view; the name is then read back from the store.
		edit.onSaveClick(null);
		Cursor c = store.getPaymethod(id);
		c.moveToFirst();
		assertEquals("Credit card", c.getString(c.getColumnIndex("name")));
		c.close();

		edit = Robolectric.buildActivity(PaymethodEditActivity.class, intent).setup().get();
		// Menu item id 3 deletes the method and finishes the editor, leaving the count at 0.
		edit.onOptionsItemSelected(new RoboMenuItem(3));
		assertTrue(edit.isFinishing());
		assertEquals(0, count());
	}

	@Test
	public void methodUsedByPaymentIsKeptUntilConfirmed() throws Exception {
		long id = addMethod("Cash");
		ContentValues payment = new ContentValues();
		payment.put("companyid", company.getCompanyId());
		payment.put("paymethod", id);
		payment.put("tranamount", 10.0);
		// The payment row is written straight into the payment table and references the method's
		// id.
		store.getWritableDatabase().insert("payment", null, payment);
		try {
			// With false, deletion of a method that a payment references throws AppException;
			// reaching the next line would fail the test.
			store.deletePaymethod(id, false);
			assertFalse("refused", true);
		} catch (AppException expected) {
		}
		assertEquals(1, count());
		// With true, the method is removed even though the payment still references it.
		store.deletePaymethod(id, true);
		assertEquals(0, count());
	}
}
