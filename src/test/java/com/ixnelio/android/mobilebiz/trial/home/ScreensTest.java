package com.ixnelio.android.mobilebiz.trial.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ListsMenu;
import com.ixnelio.android.mobilebiz.trial.ui.MemorizeListActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeatureRecurringTransactions;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubFeatureSignatures;
import com.ixnelio.android.mobilebiz.trial.ui.ProductViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.Screens;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static int primaryColour(android.app.Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	@Test
	public void chosenColourAndLogoApplyToOtherScreens() {
		Screens screens = Robolectric.buildActivity(Screens.class).setup().get();
		screens.findViewById(R.id.color_red).performClick();
		screens.findViewById(R.id.hide_mb_icon).performClick();
		assertEquals("red", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("ab_color", null));
		assertFalse(Screens.isLogoShown(screens));

		ListsMenu lists = Robolectric.buildActivity(ListsMenu.class).setup().get();
		assertEquals(Color.parseColor("#a90050"), primaryColour(lists));

		screens.findViewById(R.id.color_turquoise).performClick();
		ListsMenu other = Robolectric.buildActivity(ListsMenu.class).setup().get();
		assertEquals(Color.parseColor("#03a0b3"), primaryColour(other));
		assertTrue(primaryColour(other) != primaryColour(lists));

		// Home and the screens on the platform action bar still get theirs after a colour is picked.
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		store.getCompanySettings().saveSetting("co_firststeps", "true");
		ContentValues contact = new ContentValues();
		contact.put("entityid", "Acme");
		contact.put("iscustomer", 1);
		long customer = store.addContact(contact);
		ContentValues item = new ContentValues();
		item.put("itemid", "Lamp");
		long lamp = store.insertItem(item);
		ContentValues sale = new ContentValues();
		sale.put("trantype", "invoice");
		sale.put("entity", customer);
		long invoice = store.insertTransaction(sale, false);
		assertNotNull(open(DashboardActivity.class, new Intent()).getActionBar());
		assertNotNull(open(PreferencesActivity.class, new Intent()).getActionBar());
		assertNotNull(open(PreferencesSubFeatureSignatures.class, new Intent()).getActionBar());
		assertNotNull(open(PreferencesSubFeatureRecurringTransactions.class, new Intent()).getActionBar());
		assertNotNull(open(SalesViewActivity.class, new Intent().putExtra("transaction", invoice)).getActionBar());
		assertNotNull(open(ContactViewActivity.class, new Intent().putExtra("contact", customer).putExtra("type", 2)).getActionBar());
		assertNotNull(open(ProductViewActivity.class, new Intent().putExtra("item", lamp)).getActionBar());
		assertNotNull(open(MemorizeListActivity.class, new Intent()).getActionBar());
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertFalse(screen.getSimpleName(), activity.isFinishing());
		return activity;
	}
}
