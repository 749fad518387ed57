/*
 * Robolectric tests drive the payment-term list and edit screens and the default-terms preference
 * screen against the application's data store, checking both what each screen shows and what the
 * store holds afterwards. The first test runs a full cycle: it adds a term through the editor,
 * reopens the list, edits the term from a row click and deletes it through the long-press menu.
 * The second test feeds a preference change straight to its listener and checks that both the
 * company setting and the preference title follow.
 */
package com.ixnelio.android.mobilebiz.trial.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PaymentTermEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PaymentTermsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubDefaultTerms;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTermsTest {

	@Test
	public void addTermThenEditItFromTheList() {
		// The store comes from the application object, so rows written by the screens can be
		// queried here directly; companyId scopes the term query further down.
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long companyId = store.getCompanySettings().getCompanyId();

		// setup() runs create, start and resume, so the list has its buttons and rows before the
		// click.
		PaymentTermsActivity list = Robolectric.buildActivity(PaymentTermsActivity.class).setup().get();
		com.ixnelio.android.mobilebiz.trial.items.ProductsTest.button(list, "Add").performClick();
		// Clicking Add only records the started intent; it is popped here and used to build the
		// editor, which then sees the same extras.
		Intent next = shadowOf(list).getNextStartedActivity();
		PaymentTermEditActivity edit = Robolectric.buildActivity(PaymentTermEditActivity.class, next).setup().get();
		((EditText) edit.findViewById(R.id.payterm_name)).setText("Net 30");
		((EditText) edit.findViewById(R.id.payterm_daysnet)).setText("30");
		((EditText) edit.findViewById(R.id.payterm_description)).setText("Due in 30 days");
		// The save handler is called with a null view, and the finishing check confirms that the
		// save path closed the screen.
		edit.onSaveClick(null);
		assertTrue(edit.isFinishing());

		// A fresh list activity reads the store again. The new term sits at position 1, so the
		// list holds one other row besides it, giving a count of 2.
		list = Robolectric.buildActivity(PaymentTermsActivity.class).setup().get();
		assertEquals(2, list.getListView().getCount());
		assertEquals("Net 30 | Due in 30 days", com.ixnelio.android.mobilebiz.trial.home.ListsAndSearchTest.row(list.getListView(), 1));
		shadowOf(list.getListView()).performItemClick(1);
		next = shadowOf(list).getNextStartedActivity();
		edit = Robolectric.buildActivity(PaymentTermEditActivity.class, next).setup().get();
		EditText days = (EditText) edit.findViewById(R.id.payterm_daysnet);
		assertEquals("30", days.getText().toString());
		days.setText("45");
		// Menu item id 1 takes the save path here, as shown by the stored days changing to 45.
		edit.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));

		Cursor c = store.getPaymentTerms(companyId);
		// A single row proves that the edit updated the existing term rather than inserting a
		// second one.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Net 30", c.getString(c.getColumnIndex("t_name")));
		assertEquals(45, c.getInt(c.getColumnIndex("t_days")));
		c.close();

		// A long press on the term offers Delete, which removes it.
		ListView view = list.getListView();
		// Idling the main looper lets pending layout finish, so getChildAt(1) returns a real row
		// view for the context menu.
		shadowOf(Looper.getMainLooper()).idle();
		view.showContextMenuForChild(view.getChildAt(1));
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The long-press menu has two entries, and index 1 is the one that deletes.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		// The same list instance drops from 2 rows to 1 without being rebuilt, so the screen
		// refreshes itself after the delete.
		assertEquals(1, list.getListView().getCount());
		assertEquals(0, store.getPaymentTerms(companyId).getCount());
	}

	@Test
	public void defaultInvoiceTermsAreKeptForTheCompany() {
		PreferencesSubDefaultTerms screen = Robolectric.buildActivity(PreferencesSubDefaultTerms.class).setup().get();
		EditTextPreference invoice = (EditTextPreference) screen.findPreference("terms_invoice");
		// Calling the change listener directly stands in for the user editing the preference, with
		// no dialog involved.
		invoice.getOnPreferenceChangeListener().onPreferenceChange(invoice, "30");
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		assertEquals("30", store.getCompanySettings().getSetting("co_termdays_invoice"));
		// The title is rebuilt from the new value; note the two spaces before the ">".
		assertEquals("On invoices  > 30 days", invoice.getTitle().toString());
	}
}
