/*
 * Covers sales statuses through the shared data store. The first test adds a status for quotes
 * from the status list and editor, then sets a quote to it from the change-status picker. The
 * second checks that an invoice under Void refuses a status change, and that the editor will not
 * let the built-in Open status be renamed. statusNamed is the lookup both tests use to turn a
 * status name into its row id.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.SalesChangeStatusActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesStatusActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesStatusEditActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StatusesTest {
	private ReportDatabase2 store;
	private CompanySettings company;

	/**
	 * Robolectric builds a new application for each test, so the store and the company settings
	 * are fetched again before every test.
	 */
	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		company = store.getCompanySettings();
	}

	/**
	 * Walks the company's statuses for one transaction type and returns the _id of the first row
	 * whose name equals the given name, or 0 when none does. Calling equals on the argument keeps
	 * a null name column from throwing, and the finally block closes the cursor on both the found
	 * and the not-found return.
	 */
	private long statusNamed(String type, String name) {
		Cursor c = store.getStatuses(company, type);
		try {
			while (c.moveToNext()) {
				if (name.equals(AppUtils.getString(c, "name"))) {
					return AppUtils.getLong(c, "_id");
				}
			}
			return 0;
		} finally {
			c.close();
		}
	}

	@Test
	public void defineAQuoteStatusAndSetAQuoteToIt() {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), SalesStatusActivity.class).putExtra("transactiontype", "estimate");
		SalesStatusActivity statuses = Robolectric.buildActivity(SalesStatusActivity.class, list).setup().get();
		int before = statuses.getListView().getCount();
		// Menu.FIRST on the list opens the editor, and the same id on the editor saves the new
		// status, as the lookup for Sent afterwards shows.
		statuses.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		Intent next = shadowOf(statuses).getNextStartedActivity();
		SalesStatusEditActivity edit = Robolectric.buildActivity(SalesStatusEditActivity.class, next).setup().get();
		((EditText) edit.findViewById(R.id.status_name)).setText("Sent");
		((EditText) edit.findViewById(R.id.status_probability)).setText("50");
		edit.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
		long sent = statusNamed("estimate", "Sent");
		assertTrue(sent > 0);
		// The first list was filled before the save, so a new one is built; it must count exactly
		// one more row.
		statuses = Robolectric.buildActivity(SalesStatusActivity.class, list).setup().get();
		assertEquals(before + 1, statuses.getListView().getCount());

		ContentValues quote = new ContentValues();
		quote.put("trantype", "estimate");
		long quoteId = store.insertTransaction(quote, false);
		Intent change = new Intent(RuntimeEnvironment.getApplication(), SalesChangeStatusActivity.class).putExtra("transaction", quoteId);
		SalesChangeStatusActivity picker = Robolectric.buildActivity(SalesChangeStatusActivity.class, change).setup().get();
		ListView rows = picker.getListView();
		int position = -1;
		// The picker is searched by row id rather than by position, since the place of Sent in the
		// list is not fixed; position stays -1 if Sent is not listed.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemIdAtPosition(i) == sent) {
				position = i;
			}
		}
		// The click alone must write the status onto the quote, with no separate save step.
		shadowOf(rows).performItemClick(position);
		Cursor c = store.getTransaction(quoteId);
		c.moveToFirst();
		assertEquals(sent, AppUtils.getLong(c, "transtatus"));
		c.close();
	}

	@Test
	public void aLockedStatusBlocksChangesAndBuiltInsKeepTheirName() {
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoice.put("transtatus", statusNamed("invoice", "Void"));
		long id = store.insertTransaction(invoice, false);
		ContentValues change = new ContentValues();
		change.put("_id", id);
		change.put("transtatus", statusNamed("invoice", "Open"));
		// The invoice starts under Void, and updateTransactionStatus returns false when asked to
		// move it to Open.
		assertFalse(store.updateTransactionStatus(change, "invoice"));

		// Opening the editor on the built-in Open status must leave its name field disabled.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesStatusEditActivity.class).putExtra("mode", 2)
				.putExtra("transactiontype", "invoice").putExtra("status", statusNamed("invoice", "Open"));
		SalesStatusEditActivity edit = Robolectric.buildActivity(SalesStatusEditActivity.class, intent).setup().get();
		assertFalse(edit.findViewById(R.id.status_name).isEnabled());
	}
}
