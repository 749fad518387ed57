package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.scan.ScannedItem;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ScanBarcodeActivity__;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void scannedBarcodesFillTheListFoundOrNot() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long company = store.getCompanySettings().getCompanyId();
		ContentValues item = new ContentValues();
		item.put("itemid", "Hammer");
		item.put("barcode", "111");
		item.put("retailprice", 9.5);
		store.insertItem(item);
		ContentValues customer = new ContentValues();
		customer.put("companyid", company);
		customer.put("entityid", "Acme");
		customer.put("iscustomer", 1);
		long customerId = store.getWritableDatabase().insert("entity", null, customer);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("sb_cust_" + company, customerId).commit();
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);

		ScanBarcodeActivity__ screen = Robolectric.buildActivity(ScanBarcodeActivity__.class).setup().get();
		Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("scan");
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
		scan(screen, "111");
		scan(screen, "999");

		ListView list = (ListView) fragment.getView().findViewById(R.id.list);
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		ScannedItem hammer = (ScannedItem) rows.getItem(0);
		assertTrue(hammer.found);
		assertEquals("Hammer", hammer.name);
		assertFalse(((ScannedItem) rows.getItem(1)).found);
	}

	private void scan(Activity screen, String code) {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}
}
