/*
 * Shared fixtures for the sales tests. Each helper writes through the application's data store, so
 * records made by one call are visible to the screens and queries of the same test. customer and
 * item return new row ids that transaction then links. amount, text and count read values back for
 * assertions, and each closes its cursor.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewLineActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Records the sales tests start from: a customer, items and saved transactions.
 */
final class SalesData {

	private SalesData() {
	}

	static ReportDatabase2 store() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	static long customer(String name) {
		ContentValues values = new ContentValues();
		values.put("entityid", name);
		values.put("iscustomer", 1);
		values.put("addr1", "1 Main St");
		return store().addContact(values);
	}

	static long item(String name, double price, boolean taxable) {
		ContentValues values = new ContentValues();
		values.put("itemid", name);
		values.put("description", name + " each");
		values.put("retailprice", price);
		// The purchase price is always half the retail price, e.g. 10 gives 5.
		values.put("purchaseprice", price / 2);
		values.put("istaxable", taxable ? 1 : 0);
		return store().insertItem(values);
	}

	/** A transaction of the type for the customer, taxed at the rate (one tax), with the items. */
	static long transaction(String type, long customerId, double taxRate, double quantity, long... items) {
		ContentValues values = new ContentValues();
		values.put("trantype", type);
		values.put("entity", customerId);
		// A positive rate marks the transaction taxable with tax type 2; a zero or negative rate
		// gives type 1, not taxable.
		values.put("trantaxtype", taxRate > 0 ? 2 : 1);
		values.put("trantaxable", taxRate > 0 ? 1 : 0);
		values.put("trantaxrate", taxRate);
		long id = store().insertTransaction(values, false);
		// Every item gets the same quantity, and with no items an empty list is passed to
		// addItems.
		ArrayList<String> ids = new ArrayList<String>();
		for (long item : items) {
			ids.add(String.valueOf(item));
		}
		store().addItems(store().getCompanySettings(), id, ids, quantity);
		return id;
	}

	static SalesViewLineActivity openLines(long transactionId) {
		return Robolectric.buildActivity(SalesViewLineActivity.class, new Intent().putExtra("transaction", transactionId)).setup().get();
	}

	static String shown(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static double amount(long transactionId, String column) {
		Cursor c = store().getTransaction(transactionId);
		// The finally block closes the cursor even when reading the column throws.
		try {
			return AppUtils.getDouble(c, column);
		} finally {
			c.close();
		}
	}

	static String text(long transactionId, String column) {
		Cursor c = store().getTransaction(transactionId);
		try {
			return AppUtils.getString(c, column);
		} finally {
			c.close();
		}
	}

	static int count(String sql, String... args) {
		Cursor c = store().getReadableDatabase().rawQuery(sql, args);
		try {
			// Returns the first column of the first row as an int, or 0 when there are no rows;
			// tests also use it to read a single id or quantity, not just COUNT(*).
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
