/*
 * Exercises price levels through their edit screen, their list screen and the data store. A level
 * saved from the form appears as the third row after the two a new company already has, and it
 * prices an item by its rate. It can also be removed from its long-press menu. A blank name is
 * refused, and the retail level keeps a fixed rate and cannot be deleted. The save helper fills
 * the name and rate fields and calls the save handler directly, so each test reads success from
 * whether the activity is finishing.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PriceLevelEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PriceLevelsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PriceLevelsTest {

	/**
	 * Each call fetches the application's one data store, so reads here see what the screens
	 * wrote.
	 */
	private ReportDatabase2 store() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	private PriceLevelEditActivity save(Intent intent, String name, String rate) {
		PriceLevelEditActivity edit = Robolectric.buildActivity(PriceLevelEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.pricelevel_name)).setText(name);
		((EditText) edit.findViewById(R.id.pricelevel_rate)).setText(rate);
		edit.onSaveClick(null);
		return edit;
	}

	@Test
	public void addedLevelShowsInTheListAndPricesTheItem() {
		PriceLevelEditActivity edit = save(new Intent(), "VIP", "15");
		assertTrue(edit.isFinishing());
		// The result intent carries the new level's id as a string extra, so it is parsed before
		// being used as a long.
		long levelId = Long.parseLong(org.robolectric.Shadows.shadowOf(edit).getResultIntent().getStringExtra("id"));

		PriceLevelsActivity list = Robolectric.buildActivity(PriceLevelsActivity.class).setup().get();
		ListAdapter rows = list.getUnwrappedAdapter();
		// Two levels exist before any is added, so the added VIP level is the third row, at index
		// 2.
		assertEquals(3, rows.getCount());
		assertEquals("VIP", AppUtils.getString((Cursor) rows.getItem(2), "pl_name"));

		ContentValues item = new ContentValues();
		item.put("itemid", "Lamp");
		item.put("retailprice", 20.0);
		String itemId = String.valueOf(store().insertItem(item));
		// Worked numbers: a rate of 15 on a retail price of 20 gives 20 × 1.15 = 23. The wholesale
		// level gives 18, ten percent under retail. Asking which level yields 23 leads back to
		// VIP.
		assertEquals(23.0, store().getItemRate(itemId, levelId), 0.0001);
		long wholesale = store().getWholesalePriceLevel(store().getCompanySettings().getCompanyId()).getId();
		assertEquals(18.0, store().getItemRate(itemId, wholesale), 0.0001);
		assertEquals("VIP", store().findPriceLevelForRate(store().getCompanySettings().getCompanyId(), itemId, 23.0).getName());

		// The added level is offered Delete on a long press, and goes.
		ListView view = list.getListView();
		// Layout has to run first so that getChildAt returns a row view the long press can target.
		shadowOf(Looper.getMainLooper()).idle();
		view.showContextMenuForChild(view.getChildAt(3));
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The added level's menu has two entries, and the one at index 1 deletes it, leaving two
		// rows on screen and two levels in the store.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		assertEquals(2, list.getUnwrappedAdapter().getCount());
		assertEquals(2, store().getPriceLevels(store().getCompanySettings().getCompanyId()).getCount());
	}

	@Test
	public void emptyNameIsRefused() {
		PriceLevelEditActivity edit = save(new Intent(), "", "5");
		assertFalse(edit.isFinishing());
		// Subtracting the two levels every company starts with makes this read as "no level was
		// added"; the refusal is shown as a dialog, not a toast.
		assertEquals(0, store().getPriceLevels(store().getCompanySettings().getCompanyId()).getCount() - 2);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void builtInLevelsKeepTheirRateAndCannotBeDeleted() {
		// Opening the retail level for editing disables its rate field. For an item id with no
		// row, getItemRate returns null.
		long retail = store().getRetailPriceLevel(store().getCompanySettings().getCompanyId()).getId();
		PriceLevelEditActivity edit = Robolectric.buildActivity(PriceLevelEditActivity.class,
				new Intent().putExtra("id", retail)).setup().get();
		assertFalse(edit.findViewById(R.id.pricelevel_rate).isEnabled());
		assertFalse(store().isPriceLevelDeletable(retail));
		assertNull(store().getItemRate("999", retail));
	}
}
