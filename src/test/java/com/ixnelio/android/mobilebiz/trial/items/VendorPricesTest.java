/*
 * Checks that a vendor price entered on the vendor price form for an item is then listed on that
 * item's vendors screen. The form refuses to save without a vendor and takes the vendor from a
 * contact pick. The list reads the saved row back by item id.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ProductVendorsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.VendorPriceActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VendorPricesTest {

	@Test
	public void vendorPriceIsSavedAndListedForTheItem() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues item = new ContentValues();
		item.put("itemid", "Lamp");
		long itemId = store.insertItem(item);
		ContentValues vendor = new ContentValues();
		vendor.put("companyid", store.getCompanySettings().getCompanyId());
		vendor.put("entityid", "Lamps Inc");
		vendor.put("isvendor", 1);
		// The vendor is inserted straight into the entity table with the company id and the vendor
		// flag, so the contact pick below can return its id.
		long vendorId = store.getWritableDatabase().insert("entity", null, vendor);

		VendorPriceActivity form = Robolectric.buildActivity(VendorPriceActivity.class,
				new Intent().putExtra("item", itemId)).setup().get();
		// Saving with no vendor shows a toast and keeps the form open.
		form.onSaveClick(null);
		assertFalse(form.isFinishing());
		assertEquals("Vendor is required", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.vendorprice_vendor).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertTrue(pick.getComponent().getClassName().endsWith("ContactsActivity"));
		// The contacts screen answers with the contact id under the customer extra, even for a
		// vendor; the form then shows the vendor's name on its button.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("customer", vendorId));
		assertEquals("Lamps Inc", ((Button) form.findViewById(R.id.vendorprice_vendor)).getText().toString());
		((EditText) form.findViewById(R.id.vendorprice_code)).setText("LMP-1");
		((EditText) form.findViewById(R.id.vendorprice_price)).setText("12.5");
		// With vendor, code and price all set, the save goes through and the form finishes.
		form.onSaveClick(null);
		assertTrue(form.isFinishing());

		// The vendors list is opened with the item id under recordid; its single row is a cursor
		// carrying the vendor name and the price of 12.5.
		ProductVendorsActivity list = Robolectric.buildActivity(ProductVendorsActivity.class,
				new Intent().putExtra("recordid", itemId)).setup().get();
		ListAdapter rows = list.getListAdapter();
		assertEquals(1, rows.getCount());
		Cursor row = (Cursor) rows.getItem(0);
		assertEquals("Lamps Inc", AppUtils.getString(row, "entityid"));
		assertEquals(12.5, AppUtils.getDouble(row, "vp_price"), 0.001);
	}
}
